/*
 * Checks VidstreamingScraper against the sites started once for the class. A search returns two
 * results and a 404 for the page after. The first result's page yields the anime with its twelve
 * episodes, newest first, and the oldest episode gives a player address without a scheme. Other
 * list types are checked by names or count.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galrotia.animeboya.models.anime.Anime;

import org.jsoup.HttpStatusException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
public class VidstreamingScraperTest {

    @BeforeClass
    public static void startTheSites() throws Exception {
        Sites.start();
    }

    @Test
    public void aSearchLeadsToTheAnimeItsEpisodesAndThePlayer() throws Exception {
        // Type 6 is the one built with a search text here; start takes the page number.
        VidstreamingScraper search = new VidstreamingScraper((byte) 6, "harbor");
        List<Anime> found = search.start(1);

        // Index 1 holds the dubbed name, while index 0 links to episode 12.
        assertEquals("Starlight Harbor (Dub)", found.get(1).getName());
        assertEquals("https://vidstreaming.io/videos/starlight-harbor-episode-12", found.get(0).getLink());
        assertEquals("Starlight Harbor Episode 12", found.get(0).getCurrentEpisodeNum());
        assertEquals(2, found.size());
        // Asking for the page past the results makes jsoup throw HttpStatusException, whose status
        // code must be 404.
        assertEquals(404, assertThrows(HttpStatusException.class, () -> search.start(2)).getStatusCode());

        Anime anime = new VidstreamingScraper().getInformation(found.get(0).getLink());
        assertEquals("Starlight Harbor", anime.getName());
        assertEquals(12, anime.getEpisodes().size());
        // Episodes run newest first, so index 11 of 12 is episode 1.
        assertEquals("https://vidstreaming.io/videos/starlight-harbor-episode-1", anime.getEpisodes().get(11).getUrl());
        // The source is returned as found, starting with // and without a scheme.
        assertEquals("//streamani.net/streaming.php?id=starlight-harbor-episode-1",
                new VidstreamingScraper().getSource(anime.getEpisodes().get(11).getUrl()));
    }

    @Test
    public void eachListTypeListsItsAnime() throws Exception {
        assertEquals(List.of("Last Train to Aoba"), names(new VidstreamingScraper((byte) 1).start(1)));
        assertEquals(List.of("Starlight Harbor (Dub)"), names(new VidstreamingScraper((byte) 3).start(1)));
        // Type 5 is read at page 2, and only its size is checked.
        assertEquals(2, new VidstreamingScraper((byte) 5).start(2).size());
    }

    private static List<String> names(List<Anime> list) {
        List<String> names = new ArrayList<>();
        for (Anime a : list) names.add(a.getName());
        return names;
    }
}
