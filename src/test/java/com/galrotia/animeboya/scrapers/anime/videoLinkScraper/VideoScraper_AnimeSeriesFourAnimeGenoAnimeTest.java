/*
 * Runs VideoScraper_ against three sources' episode pages and checks the quality labels and media
 * URLs it reports. qualities starts one fetch on the background pool and records every callback as
 * a string. It then pumps the main looper until something has been recorded, and the test compares
 * those strings.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.scrapers.anime.VideoScraperCallback;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.sites.Sites;

/** The players of AnimeSeries', FourAnime's and GenoAnime's episode pages, as the player screen asks for them. */
@RunWith(RobolectricTestRunner.class)
public class VideoScraper_AnimeSeriesFourAnimeGenoAnimeTest {

    @BeforeClass
    public static void startSites() throws Exception {
        // Runs once for the class, before any fetch asks for an episode page.
        Sites.start();
    }

    @Test
    public void eachSourcesEpisodePageLeadsToThatEpisodesMedia() throws Exception {
        // The second argument is the source number handed to fetch: 1, 2 and 4 for the three pages
        // here.
        List<String> animeSeries = qualities("https://animeseries.so//watch/iron-garden-episode-3.html", 1);
        assertFalse(animeSeries.isEmpty());
        // For this source only the media path is fixed. The number of qualities and their labels
        // are not, so each entry just has to hold the episode's media URL after its label.
        for (String q : animeSeries) assertTrue(q, q.contains(" https://streamani.net/media/iron-garden-episode-3"));
        assertEquals(Arrays.asList("HD https://streamani.net/media/iron-garden-episode-3.mp4"), qualities("https://4anime.to/iron-garden-episode-3", 2));
        assertEquals(Arrays.asList("720P https://streamani.net/media/iron-garden-episode-3.mp4", "1080P https://genoanime.com/player/alt/iron-garden-episode-3.mp4"),
                qualities("https://genoanime.com/watch/iron-garden-episode-3", 4));
    }

    /**
     * Returns the callback events of one fetch, each as a string: "retry n", "fallback url" or
     * "failed n", or one "label url" entry per quality of each successful scraper. It stops
     * polling once the list is non-empty, so it holds the first callback plus any that landed in
     * the same pass.
     */
    private static List<String> qualities(String episode, int source) throws InterruptedException {
        List<String> out = new ArrayList<>();
        VideoScraperCallback callback = new VideoScraperCallback() {
            @Override
            public void onRetry(byte server) {
                out.add("retry " + server);
            }

            @Override
            public void onFallback(String url) {
                out.add("fallback " + url);
            }

            @Override
            public void onScraperSuccess(ArrayList<Scraper> scrapers, String url) {
                // Flattens every scraper's qualities in scraper order. A page with two players
                // therefore yields two entries, as the last assertion expects.
                for (Scraper s : scrapers) for (Quality q : s.getQualityUrls()) out.add(q.getQuality() + " " + q.getQualityUrl());
            }

            @Override
            public void onScraperFailed(byte server) {
                out.add("failed " + server);
            }
        };
        // The fetch runs on the background pool so that this thread stays free to pump the main
        // looper while it waits.
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> new VideoScraper_(episode, callback, (byte) 3).fetch(source));
        // Polls every 50 ms for up to 20 seconds. Each pass idles the main looper by 20 ms so that
        // callbacks posted there actually run; without that idle they would never be recorded.
        for (long end = System.currentTimeMillis() + 20_000; out.isEmpty(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("no answer for " + episode);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return out;
    }
}
