/*
 * Tests EpisodeScanner end to end. Anime marked as watching are stored in the Room database with
 * their known episodes, the site's episode count for one of them is raised, and a scan is enqueued
 * and awaited. The checks count the "new episode available" notifications and the stored episodes.
 * The static helpers are also used by SchedulerTest, and STARLIGHT's episode count is shared
 * mutable state that @After puts back to 12.
 */
package com.galrotia.animeboya.scrapers.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.galrotia.animeboya.database.room.anime.AnimeRoomDatabase;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.device.Console;
import standin.sites.Catalog;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class EpisodeScannerTest {

    /**
     * Catalog entry whose episodes field the tests raise to make a new episode appear on the site.
     * It is static and also read by SchedulerTest.
     */
    static final Catalog.Anime STARLIGHT = Catalog.bySlug("starlight-harbor");

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh WorkManager and device state, so work left by an earlier test
        // cannot satisfy or block a scan wait.
        deviceOnline();
    }

    @After
    public void siteAsBefore() {
        // Puts the site back to the 12 episodes the tests store as watched; otherwise a test's
        // change would carry into the next test.
        STARLIGHT.episodes = 12;
    }

    @Test
    public void aScanStoresTheNewEpisodesSoTheNextScanDoesNotAlertAgain() throws Exception {
        // 12 episodes stored and 13 on the site leaves exactly one new episode.
        watching(STARLIGHT.name, STARLIGHT.slug, 12);
        STARLIGHT.episodes = 13;

        // The second scan must find episode 13 already stored and post nothing, so a single alert
        // in total proves the first scan saved it.
        scan();
        scan();

        assertEquals(1, alerts().size());
        // 13 stored rows means the new episode was added to the 12 stored by watching.
        assertEquals(13, (int) db(() -> AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .episodeDao()._getEpisodes(STARLIGHT.name).size()));
    }

    @Test
    public void anAnimeTheSiteNoLongerHasDoesNotStopTheScan() throws Exception {
        // An anime the site does not have is stored next to one that gained an episode; the scan
        // must still reach and alert the second.
        watching("Gone Show", "gone-show", 3);
        watching(STARLIGHT.name, STARLIGHT.slug, 12);
        STARLIGHT.episodes = 13;

        scan();

        List<Notification> alerts = alerts();
        assertEquals(1, alerts.size());
        // The single alert carries the anime's name as its title.
        assertEquals(STARLIGHT.name, alerts.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private static void scan() throws Exception {
        // OneTimeWorkRequest.from tags the request with the worker's class name, which is the tag
        // waitForScan queries.
        OneTimeWorkRequest request = OneTimeWorkRequest.from(EpisodeScanner.class);
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request);
        waitForScan(request.getId().toString());
    }

    /** Waits until the scan with the given id (or, with null, every scan) has ended. */
    static void waitForScan(String id) throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Waits at most 20 seconds, idling the main looper by 50 ms on each pass so work posted
        // there can run.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<WorkInfo> scans = work.getWorkInfosByTag(EpisodeScanner.class.getName()).get();
            // done starts false on an empty list, because nothing enqueued yet is not an end. With
            // an id, only that scan must be SUCCEEDED; with null, every tagged scan must be. For
            // example, with null and two scans, one SUCCEEDED and one RUNNING, done is true & true
            // & false, which is false. A scan that fails or is cancelled never ends the wait, so
            // the timeout throws.
            boolean done = !scans.isEmpty();
            for (WorkInfo scan : scans)
                if (id == null || scan.getId().toString().equals(id)) done &= scan.getState() == WorkInfo.State.SUCCEEDED;
            if (done) return;
            Thread.sleep(50);
        }
        throw new AssertionError("the scan did not end");
    }

    /** The "new episode available" notifications posted so far. */
    static List<Notification> alerts() {
        // Only notifications whose text is exactly the phrase count. String.valueOf turns a
        // missing text into "null", which never matches.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> alerts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications())
            if ("new episode available".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) alerts.add(n);
        return alerts;
    }

    /**
     * A device that is online with a charged battery, and a fresh WorkManager as its startup
     * initializer makes it (default configuration; an in-memory database here).
     */
    static void deviceOnline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Console.online(app);
        Configuration configuration = new Configuration.Builder().build();
        Trackers.setInstance(null); // WorkManager's constraint trackers, made for the last test's device
        // setDelegate makes each WorkManager.getInstance in app and test code return this new
        // instance, so no work stored by an earlier test remains.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** Stores an anime from the GogoAnime site as watched, with its first episodes. */
    static void watching(String name, String slug, int episodes) throws Exception {
        Anime anime = new Anime();
        anime.setName(name);
        anime.setLink(GogoAnime.BASE_URL + "/category/" + slug);
        anime.localStatus = AnimeWatchStatus.WATCHING;
        List<Episode> stored = new ArrayList<>();
        // Stores episodes 1 up to the count, named "EP 1", "EP 2" and so on, each tied to the
        // anime by its name; with 12 this adds 12 rows.
        for (int i = 1; i <= episodes; i++) {
            Episode episode = new Episode("EP " + i, GogoAnime.BASE_URL + slug + "-episode-" + i);
            episode.setAnimeId(name);
            stored.add(episode);
        }
        // Both inserts run in a single db call on a worker thread. The callable returns null only
        // because Callable needs a value.
        db(() -> {
            AnimeRoomDatabase db = AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
            db.animeDao().insertAnime(anime);
            db.episodeDao().insert(stored);
            return null;
        });
    }

    /** Room refuses the main thread. */
    static <T> T db(Callable<T> work) throws Exception {
        // Creates a new single-thread executor per call. get blocks until the work ends and
        // rethrows any failure wrapped in ExecutionException, and the thread is shut down even
        // then.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get();
        } finally {
            thread.shutdown();
        }
    }
}
