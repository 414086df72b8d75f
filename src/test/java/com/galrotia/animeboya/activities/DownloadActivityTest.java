/*
 * Robolectric tests of DownloadActivity over two kinds of rows: segmented HLS downloads inserted
 * straight into the helper's view model, and direct downloads started through
 * DownloadManagerHelper whose status and byte counts are then set on Robolectric's DownloadManager
 * shadow. Before each test a first activity picks the download folder and supplies the
 * DownloadManager. Each test then seeds rows, builds the screen with open() and reads what a tab
 * shows through Screen's helpers, polling with Screen.waitFor because rows update asynchronously.
 * The tests cover progress text, a full direct download, cancel, pause and resume, clearing, the
 * menu and the Completed tab's folders.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.download.DownloadManagerHelper;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.download.Downloads;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import standin.device.DownloadProvider;
import standin.device.MediaScanner;
import standin.sites.Sites;

/** The downloads screen: its Downloads tab of rows and its Completed tab of the picked folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScanner.class)
public class DownloadActivityTest {

    /**
     * The episode number is appended, followed by ".mp4" for a direct download or
     * "/sub.1.180.m3u8" for an HLS one.
     */
    private static final String MEDIA = "https://streamani.net/media/iron-garden-episode-";
    /**
     * The helper is a singleton shared with the screen, so rows inserted or started here show up
     * there.
     */
    private final DownloadManagerHelper helper = DownloadManagerHelper.getINSTANCE();
    private DownloadManager dm;
    private DownloadActivity screen;

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void pickTheFolder() {
        // A separate activity picks the folder before the tested screen exists, and its
        // DownloadManager serves every direct() call.
        BaseActivity first = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Downloads.pickFolder(first);
        dm = helper.getDownloadManager(first);
    }

    private void open() {
        // Most tests seed rows before calling this; rows added afterwards reach the screen through
        // its own updates, as the recycled cancel button test shows.
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    /** The rows of a tab (0 Downloads, 1 Completed) as shown. */
    private RecyclerView tab(int index) {
        // Fragment order matches tab order; getView gives null until a fragment has built its
        // view.
        return screen.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.recycler);
    }

    /**
     * Only the children currently laid out are searched, so the first one whose texts contain the
     * name is returned; otherwise the failure lists the tab's texts.
     */
    private View row(int tab, String name) {
        RecyclerView rows = tab(tab);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (Screen.texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        throw new AssertionError(name + " not in " + Screen.texts(rows));
    }

    /**
     * The download id is the episode number, so episode 7's cancel broadcast carries download_id
     * 7; block of blocks sets progress, 1 of 2 showing 50.
     */
    private Download hls(int episode, DownloadStatus status, int block, int blocks) {
        Download download = new Download(MEDIA + episode + "/sub.1.180.m3u8", "AnimeBoya Downloads/Iron Garden", "EP " + episode + ".ts", DownloadType.SEGMENTED);
        download.setDownloadId(episode);
        download.setStatus(status);
        download.setCurrentBlock(block);
        download.setBlocks(blocks);
        helper.getDownloadViewModel().insert(download);
        return download;
    }

    /** A direct download in DownloadManager, which reports it with this status and bytes. */
    private void direct(int episode, int status, long bytes, long total) {
        // The helper enqueues the request, and its id then finds the shadow request whose status
        // and bytes are set, e.g. 1024 of 4096 shows "1.0 KB / 4.0 KB" and progress 25.
        long id = helper.startDownload(dm, MEDIA + episode + ".mp4", "Iron Garden", "EP " + episode + ".mp4").getDownloadId();
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
        shadowOf(shadowOf(dm).getRequest(id)).setBytesSoFar(bytes);
        shadowOf(shadowOf(dm).getRequest(id)).setTotalSize(total);
    }

    @Test
    public void theDownloadsTabListsEveryRowWithItsProgress() throws Exception {
        hls(1, DownloadStatus.RUNNING, 1, 2);
        hls(2, DownloadStatus.PROCESSING, 1, 2);
        direct(3, DownloadManager.STATUS_RUNNING, 1024, 4096);
        open();

        // The direct row's text comes from querying the manager, so the wait is on it before the
        // HLS rows are checked.
        Screen.waitFor(() -> Screen.texts(tab(0)).contains("RUNNING | 1.0 KB / 4.0 KB"));
        assertTrue(Screen.texts(row(0, "EP 1.ts")).containsAll(Arrays.asList("Iron Garden", "Downloading | 1 / 2")));
        assertTrue(Screen.texts(row(0, "EP 2.ts")).contains("Processing | 1 / 2"));
        // One of two blocks gives 50, while the direct row's 1024 of 4096 bytes gives 25.
        assertEquals(50, ((ProgressBar) row(0, "EP 1.ts").findViewById(R.id.download_progress)).getProgress());
        assertEquals(25, ((ProgressBar) row(0, "EP 3.mp4").findViewById(R.id.download_progress)).getProgress());
    }

    @Test
    @Config(shadows = DownloadProvider.class)
    public void aDirectDownloadRunsOnTheDeviceUntilItsRowIsCompletedAndItsFileIsWhole() throws Exception {
        // The property is set only for this download and cleared in finally, so later tests do not
        // see it.
        System.setProperty("standin.device.download.rate", "16384");
        try {
            open();
            DownloadUtil.download(screen, MEDIA + "4.mp4", "https://streamani.net/streaming.php?id=iron-garden-episode-4", "EP 4", "Iron Garden");
            // A completed direct row shows its total size alone.
            Screen.waitFor(() -> Screen.texts(tab(0)).contains("COMPLETED | 22.6 KB"));
        } finally {
            System.clearProperty("standin.device.download.rate");
        }
        // The file on disk must match, byte for byte, what the site serves at the same URL.
        File episode = Downloads.direct("Iron Garden/EP 4.mp4");
        try (InputStream site = new URL(MEDIA + "4.mp4").openStream()) {
            assertArrayEquals(site.readAllBytes(), Files.readAllBytes(episode.toPath()));
        }
    }

    @Test
    public void cancelStopsAQueuedHlsDownloadAndRemovesADirectOne() throws Exception {
        // the background pool is kept busy, so the HLS download waits in its queue as behind other work
        ThreadPoolExecutor pool = DefaultExecutorSupplier.getInstance().forBackgroundTasks();
        // The latch is released only once both rows are gone, so the HLS task can leave the queue
        // only after it has been cancelled.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < pool.getMaximumPoolSize(); i++) pool.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        open();
        DownloadUtil.download(screen, MEDIA + "1/sub.1.180.m3u8", "https://streamani.net/streaming.php?id=iron-garden-episode-1", "EP 1", "Iron Garden");
        direct(2, DownloadManager.STATUS_RUNNING, 0, 4096);
        Screen.waitFor(() -> Screen.texts(tab(0)).containsAll(Arrays.asList("EP 1.ts", "EP 2.mp4")));

        row(0, "EP 1.ts").findViewById(R.id.cancel_button).performClick();
        row(0, "EP 2.mp4").findViewById(R.id.cancel_button).performClick();
        // Both cancelled rows must leave the tab before the pool is freed.
        Screen.waitFor(() -> tab(0).getChildCount() == 0);
        busy.countDown();
        // the download ends by giving up its cancel receiver
        Screen.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getName().endsWith("HlsDownloadTask")));
        // Afterwards no request is left in DownloadManager, no anime folder was created and no
        // download rows remain.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertFalse(Downloads.file("Iron Garden").exists());
        assertTrue(Downloads.rows().isEmpty());
    }

    @Test
    public void aRowViewThatShowsAnotherDownloadAfterACancelTapHasItsCancelButtonEnabled() throws Exception {
        hls(9, DownloadStatus.RUNNING, 1, 2);
        hls(10, DownloadStatus.RUNNING, 1, 2);
        open();
        Screen.waitFor(() -> Screen.texts(tab(0)).contains("EP 10.ts"));

        // After EP 9's cancel tap its row view can be bound to EP 11; every visible cancel button
        // must be enabled, including one in a reused view.
        row(0, "EP 9.ts").findViewById(R.id.cancel_button).performClick();
        hls(11, DownloadStatus.RUNNING, 1, 2);
        Screen.waitFor(() -> Screen.texts(tab(0)).contains("EP 11.ts"));
        for (int i = 0; i < tab(0).getChildCount(); i++)
            assertTrue(tab(0).getChildAt(i).findViewById(R.id.cancel_button).isEnabled());
    }

    @Test
    public void pauseAndResumeReachDownloadManagerForDirectRows() throws Exception {
        direct(5, DownloadManager.STATUS_RUNNING, 1024, 4096);
        direct(6, DownloadManager.STATUS_PAUSED, 1024, 4096);
        open();
        Screen.waitFor(() -> Screen.texts(tab(0)).contains("PAUSED | 1.0 KB / 4.0 KB"));

        // Pausing the running row and resuming the paused one each show a toast naming the file.
        row(0, "EP 5.mp4").findViewById(R.id.pause_resume).performClick();
        Screen.waitFor(() -> "EP 5.mp4 paused".equals(ShadowToast.getTextOfLatestToast()));
        row(0, "EP 6.mp4").findViewById(R.id.pause_resume).performClick();
        Screen.waitFor(() -> "EP 6.mp4 resumed".equals(ShadowToast.getTextOfLatestToast()));
        // Updates are recorded in tap order, so the first sets control to 1 for the pause and the
        // second sets it to 0 for the resume.
        List<ShadowContentResolver.UpdateStatement> updates = shadowOf(screen.getContentResolver()).getUpdateStatements();
        assertEquals(Integer.valueOf(1), updates.get(0).getContentValues().getAsInteger("control"));
        assertEquals(Integer.valueOf(0), updates.get(1).getContentValues().getAsInteger("control"));
    }

    @Test
    public void theMenuShownTwiceHoldsItsItemOnce() {
        open();
        // Showing the menu a second time must not add its item again, so one item remains.
        assertEquals(1, Screen.menuShownTwice(screen).size());
    }

    @Test
    public void clearDownloadsAsksThenCancelsHlsRowsAndRemovesTheRest() throws Exception {
        hls(7, DownloadStatus.RUNNING, 1, 2);
        direct(8, DownloadManager.STATUS_RUNNING, 0, 4096);
        open();
        Screen.waitFor(() -> Screen.texts(tab(0)).contains("EP 8.mp4"));

        // Clearing asks for confirmation; after "Yes" the direct download leaves the manager and
        // its row disappears.
        shadowOf(screen).clickMenuItem(R.id.clear_downloads);
        Screen.tap(Screen.root(Screen.dialog()), "Yes");
        Screen.waitFor(() -> shadowOf(dm).getRequestCount() == 0 && !Screen.texts(tab(0)).contains("EP 8.mp4"));
        // The HLS row is cancelled by broadcast instead: the first broadcast sent is
        // CANCEL_DOWNLOAD carrying 7, the id hls() gave episode 7.
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("CANCEL_DOWNLOAD", cancel.getAction());
        assertEquals(7, cancel.getLongExtra("download_id", -1));
    }

    @Test
    public void theCompletedTabListsTheAnimeFoldersOpensPlaysAndDeletes() throws Exception {
        // Each file is 2048 bytes, shown as "2.0 KB", and Iron Garden holds two of them, shown as
        // "Episodes: 2".
        for (String episode : new String[]{"Iron Garden/EP 1.ts", "Iron Garden/EP 2.ts", "Starlight Harbor/EP 1.ts"}) {
            Downloads.file(episode).getParentFile().mkdirs();
            Files.write(Downloads.file(episode).toPath(), new byte[2048]);
        }
        open();
        // The tab is switched by tapping its label in the window.
        Screen.tap(screen.getWindow().getDecorView(), "Completed");
        Screen.waitFor(() -> Screen.texts(tab(1)).contains("Starlight Harbor"));
        assertTrue(Screen.texts(row(1, "Iron Garden")).contains("Episodes: 2"));

        // Opening a folder lists a "GO BACK" row and its episodes with their sizes.
        row(1, "Iron Garden").performClick();
        Screen.waitFor(() -> Screen.texts(tab(1)).containsAll(Arrays.asList("GO BACK", "EP 1.ts", "2.0 KB", "EP 2.ts")));
        row(1, "EP 2.ts").performClick();
        // Tapping an episode starts a player with type video/ts and data ending in the URL-encoded
        // relative path.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("video/ts", player.getType());
        assertTrue(player.getDataString().endsWith("Iron%20Garden%2FEP%202.ts"));
        row(1, "GO BACK").performClick();
        Screen.waitFor(() -> Screen.texts(tab(1)).contains("Starlight Harbor"));

        // Deleting needs a confirming tap; the dialog then reports success, the folder is removed
        // and the row leaves the tab.
        row(1, "Starlight Harbor").findViewById(R.id.delete_text).performClick();
        Screen.tap(Screen.root(Screen.dialog()), "Delete");
        Screen.waitFor(() -> Screen.texts(Screen.root(Screen.dialog())).contains("Successfully deleted"));
        assertFalse(Downloads.file("Starlight Harbor").exists());
        Screen.waitFor(() -> !Screen.texts(tab(1)).contains("Starlight Harbor"));
    }
}
