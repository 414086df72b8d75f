/*
 * Runs AnimeDao and EpisodeDao against an in-memory Room database rebuilt for every test. The
 * tests cover how watch statuses and their favourite variants are listed, how they are cleared,
 * and how they are kept when freshly scraped data is saved. The helper builds an anime with only a
 * name, a link made from that name, and a local status.
 */
package com.galrotia.animeboya.database.room.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.models.anime.SyncData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimeDaoTest {

    private AnimeRoomDatabase db;
    private AnimeDao animeDao;
    private EpisodeDao episodeDao;

    @Before
    public void open() {
        // Room refuses queries on the main thread by default. allowMainThreadQueries lets the DAO
        // calls run directly on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AnimeRoomDatabase.class)
                .allowMainThreadQueries().build();
        animeDao = db.animeDao();
        episodeDao = db.episodeDao();
    }

    @After
    public void close() {
        // Closing after each test drops the in-memory data, so every test starts empty.
        db.close();
    }

    private static Anime anime(String name, AnimeWatchStatus status) {
        Anime anime = new Anime();
        anime.setName(name);
        anime.setLink("https://www1.gogoanime.cm/category/" + name);
        anime.localStatus = status;
        return anime;
    }

    private static List<String> names(List<Anime> list) {
        List<String> names = new ArrayList<>();
        for (Anime a : list) names.add(a.getName());
        return names;
    }

    @Test
    public void aStatusListAlsoHoldsTheFavouritesOfThatStatus() {
        animeDao.insertAnime(anime("watching", AnimeWatchStatus.WATCHING));
        animeDao.insertAnime(anime("watching-fav", AnimeWatchStatus.WATCHING_FAV));
        animeDao.insertAnime(anime("completed", AnimeWatchStatus.COMPLETED));

        // Two of the three rows come back: the plain and the favourite watching rows, but not the
        // completed one.
        List<String> watching = names(animeDao.getAnimeList_(AnimeWatchStatus.WATCHING));

        assertEquals(2, watching.size());
        assertTrue(watching.contains("watching") && watching.contains("watching-fav"));
    }

    @Test
    public void removingAStatusKeepsTheFavouriteAndPurgesTheRest() {
        animeDao.insertAnime(anime("watching", AnimeWatchStatus.WATCHING));
        animeDao.insertAnime(anime("watching-fav", AnimeWatchStatus.WATCHING_FAV));

        // The two calls run in this order. Afterwards the plain watching row is gone and the
        // favourite one remains, with FAVOURITES as its status.
        animeDao.removeAnime(AnimeWatchStatus.WATCHING);
        animeDao.deleteNoneAnime();

        assertNull(animeDao._getAnime("watching"));
        assertEquals(AnimeWatchStatus.FAVOURITES, animeDao._getAnime("watching-fav").getLocalStatus());
    }

    @Test
    public void savingAFreshlyScrapedAnimeKeepsStatusSyncAndWatchedEpisodes() {
        // The stored anime carries a favourite paused status, sync data with id 42 and status
        // ON_HOLD, and one watched episode.
        Anime stored = anime("made-up", AnimeWatchStatus.PAUSED_FAV);
        SyncData sync = new SyncData();
        sync.setMalId(42);
        sync.setStatus(AnimeWatchStatus.ON_HOLD);
        stored.setSyncData(sync);
        Episode first = new Episode("Episode 1", "https://www1.gogoanime.cm/made-up-episode-1");
        first.setAnimeId("made-up");
        first.setWatched(true);
        stored.setEpisode(first);
        animeDao.insertAnime(stored);
        episodeDao.insert(stored.getEpisodes());

        // The scraped copy has the same name but no status, no sync data and two unwatched
        // episodes.
        Anime scraped = anime("made-up", AnimeWatchStatus.NONE);
        for (int i = 1; i <= 2; i++) {
            Episode ep = new Episode("Episode " + i, "https://www1.gogoanime.cm/made-up-episode-" + i);
            ep.setAnimeId("made-up");
            scraped.setEpisode(ep);
        }
        // saveOrUpdate on both DAOs must merge. The scraped NONE status and the missing sync data
        // do not overwrite the stored ones, the watched flag of episode 1 survives, and episode 2
        // is added.
        animeDao.saveOrUpdate(scraped);
        episodeDao.saveOrUpdate(scraped.getEpisodes());

        Anime saved = animeDao._getAnime("made-up");
        assertEquals(AnimeWatchStatus.PAUSED_FAV, saved.getLocalStatus());
        assertEquals(42, saved.getSyncData().getMalId());
        // The sync status stored as ON_HOLD is expected back as PAUSED.
        assertEquals(AnimeWatchStatus.PAUSED, saved.getSyncData().getStatus());
        List<Episode> episodes = episodeDao._getEpisodes("made-up");
        assertEquals(2, episodes.size());
        assertTrue(episodes.get(0).isWatched());
    }
}
