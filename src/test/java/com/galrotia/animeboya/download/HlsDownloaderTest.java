/*
 * Runs HlsDownloader against the sites that Sites.start() serves, then checks the joined output
 * file, the downloader's temp folder and the download row kept by DownloadViewModel. The first
 * test inserts a row and waits on a single-thread executor until the database returns it. It then
 * downloads and compares the file to two bundled segment resources joined in order, and waits for
 * the row to disappear. The second test checks that a playlist with absolute segment URLs yields
 * the same bytes as the relative playlist. It then runs the master playlist and expects no temp
 * folder and no rows.
 */
package com.galrotia.animeboya.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
public class HlsDownloaderTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @BeforeClass
    public static void startTheSites() throws Exception {
        Sites.start();
    }

    @Test
    public void theSegmentsAreJoinedInOrderAndTheRowAndTempFolderRemoved() throws Exception {
        // The output folder sits under the rule's temporary root, so each test writes into a fresh
        // tree that JUnit deletes afterwards.
        File folder = new File(storage.getRoot(), "AnimeBoya Downloads/Iron Garden");
        Download download = new Download("https://streamani.net/media/iron-garden-episode-2/sub.1.180.m3u8",
                folder.getPath(), "Episode 2.ts", DownloadType.SEGMENTED);
        // The id is set by hand; later lookups go by URL, not by this id.
        download.setDownloadId(7002);
        DownloadViewModel viewModel = new DownloadViewModel(RuntimeEnvironment.getApplication());
        viewModel.insert(download);
        ExecutorService db = Executors.newSingleThreadExecutor(); // the database refuses the main thread
        Callable<Download> row = () -> viewModel.getDownload(download.getUrl());
        // Polls up to 100 times at 50 ms, about 5 seconds, and stops on the first read that
        // returns the row. Until then the inserted row counts as not yet visible.
        for (int i = 0; i < 100 && db.submit(row).get() == null; i++) Thread.sleep(50);
        HlsDownloader downloader = new HlsDownloader(download, "https://streamani.net/streaming.php?id=iron-garden-episode-2", viewModel);

        // Confirms the wait ended because the row appeared and not because the 100 tries ran out.
        assertNotNull(db.submit(row).get());
        downloader.download(true);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The expected bytes are the two 180 segments in playlist order, so a swapped or missing
        // segment fails the array comparison.
        for (String segment : new String[]{"seg-180-0.ts", "seg-180-1.ts"})
            try (InputStream in = getClass().getResourceAsStream("/sites/media/" + segment)) {
                expected.write(in.readAllBytes());
            }
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(folder, "Episode 2.ts").toPath()));
        assertFalse(new File(downloader.getTempFolderPath()).exists());
        // The row's removal is awaited the same way, up to about 5 seconds, so a delete that lands
        // late still passes.
        for (int i = 0; i < 100 && db.submit(row).get() != null; i++) Thread.sleep(50);
        assertNull(db.submit(row).get());
        // Stops the executor's thread so it does not outlive the test.
        db.shutdown();
    }

    @Test
    public void absoluteSegmentUrlsAreFetchedAsTheyStandAndAPlaylistWithoutSegmentsLeavesNothing() throws Exception {
        String media = "https://streamani.net/media/starlight-harbor-episode-1";
        String referer = "https://streamani.net/streaming.php?id=starlight-harbor-episode-1";
        File folder = new File(storage.getRoot(), "AnimeBoya Downloads/Starlight Harbor");
        DownloadViewModel viewModel = new DownloadViewModel(RuntimeEnvironment.getApplication());
        // This row is never inserted into the view model; only the file it produces is checked.
        Download absolute = new Download(media + "/absolute.1.180.m3u8", folder.getPath(), "EP 1.ts", DownloadType.SEGMENTED);
        absolute.setDownloadId(7003);
        new HlsDownloader(absolute, referer, viewModel).download(true);
        // The expected bytes come from the relative playlist via Downloads.segments. The absolute
        // playlist passes only if its full URLs fetch those same segments in the same order.
        assertArrayEquals(Downloads.segments(media + "/sub.1.180.m3u8"), Files.readAllBytes(new File(folder, "EP 1.ts").toPath()));

        Download master = new Download(media + "/master.m3u8", folder.getPath(), "EP 2.ts", DownloadType.SEGMENTED);
        master.setDownloadId(7004);
        // Inserted so the cleanup after a download with no segments can be seen removing it.
        viewModel.insert(master);
        HlsDownloader downloader = new HlsDownloader(master, referer, viewModel);
        downloader.download(false);
        assertFalse(new File(downloader.getTempFolderPath()).exists());
        // Downloads.rows reads off the main thread, and waitFor repeats it until the table is
        // empty.
        Screen.waitFor(() -> Downloads.rows().isEmpty());
    }
}
