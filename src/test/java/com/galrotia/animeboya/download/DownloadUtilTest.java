/*
 * Follows one episode's download from the anime screen through DownloadUtil.download, after
 * Sites.start has run once for the class and with a download folder picked before each test. Each
 * test either taps a quality in the sheet returned by qualities or calls download directly. It
 * then waits on broadcasts, the Downloads rows and the files on disk. HLS qualities are fetched
 * segment by segment into one .ts file, and MP4 qualities become a DownloadManager request. Failed
 * or segment-less playlists leave no row, no file and no completion broadcast.
 */
package com.galrotia.animeboya.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.activities._AnimeActivity;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.device.DocumentPicker;
import standin.device.FileDocumentsProvider;
import standin.sites.Sites;

/** Downloading one episode: its row's download icon, the quality sheet, then DownloadUtil.download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    /**
     * Base of the first episode's media; the tests append a playlist path or .mp4 to it to name
     * the expected source.
     */
    private static final String MEDIA = "https://streamani.net/media/starlight-harbor-episode-1";
    private _AnimeActivity details;

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void openTheAnimeWithAPickedFolder() throws Exception {
        // The source index and the active anime are set before the activity is built.
        ABCache.getInstance().setSource(0);
        Anime anime = new Anime();
        anime.setName("Starlight Harbor");
        anime.setLink("https://www1.gogoanime.cm/category/starlight-harbor");
        BaseActivity.setActiveAnime(anime);
        details = Robolectric.buildActivity(_AnimeActivity.class).setup().get();
        // Every test starts with a download folder already chosen.
        Downloads.pickFolder(details);
    }

    /** Taps the first episode's download icon: the quality sheet, once its links are in. */
    private View qualities() throws Exception {
        // Each step waits for the result of the step before it, because the tab, the episode row
        // and the quality links appear asynchronously.
        Screen.waitFor(() -> Screen.texts(details.getWindow().getDecorView()).contains("EPISODES"));
        Screen.tap(details.getWindow().getDecorView(), "EPISODES");
        RecyclerView episodes = details.findViewById(R.id.recycler);
        Screen.waitFor(() -> episodes.findViewHolderForAdapterPosition(0) != null);
        // Position 0 is only tapped once its holder exists, since findViewHolderForAdapterPosition
        // returns null before layout.
        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_btn).performClick();
        // The sheet counts as ready only when the dialog shows the 320x180 quality.
        Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.root(Screen.dialog())).contains("320x180"));
        return Screen.root(Screen.dialog());
    }

    private static boolean broadcast(String action) {
        // Scans every broadcast the application has sent so far and returns true on the first one
        // with this action, so a broadcast stays visible to later checks.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(sent.getAction())) return true;
        return false;
    }

    @Test
    public void anHlsQualityIsFetchedSegmentBySegmentIntoTheAnimeFolderAndItsRowGoesWhenWhole() throws Exception {
        Screen.tap(qualities(), "320x180");

        // Completion is checked in two waits: first the completion broadcast, then the row list
        // emptying.
        Screen.waitFor(() -> broadcast("COMPLETE_DOWNLOAD"));
        Screen.waitFor(() -> Downloads.rows().isEmpty());
        File episode = Downloads.file("Starlight Harbor/EP 1.ts");
        // The saved file must equal the sub playlist's segments joined in order. The anime folder
        // must hold only that one file, so no temporary pieces remain.
        assertArrayEquals(Downloads.segments(MEDIA + "/sub.1.180.m3u8"), Files.readAllBytes(episode.toPath()));
        assertEquals(Collections.singletonList("EP 1.ts"), Downloads.names(episode.getParentFile()));
    }

    @Test
    public void anMp4QualityBecomesADirectRequestWithItsRow() throws Exception {
        // The HD P quality is expected to become a DIRECT row named after the episode, with the
        // .mp4 extension.
        Screen.tap(qualities(), "HD P");

        Screen.waitFor(() -> Downloads.rows().size() == 1);
        Download row = Downloads.rows().get(0);
        assertEquals(DownloadType.DIRECT, row.getType());
        assertEquals("EP 1.mp4", row.getFileName());
        DownloadManager dm = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        // Looks up the system request by the row's download id, then checks its source URL and its
        // destination under the download folder.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(row.getDownloadId()));
        assertEquals(MEDIA + ".mp4", request.getUri().toString());
        assertEquals(Downloads.direct("Starlight Harbor/EP 1.mp4").getPath(), request.getDestination().getPath());
    }

    @Test
    public void withTheExternalDownloaderTheLinkOpensInTheBrowserInstead() throws Exception {
        // With the external downloader flag on, tapping a quality starts an ACTION_VIEW for the
        // playlist URL and creates no row.
        ABCache.getInstance().saveBool("external_downloader", true);
        Screen.tap(qualities(), "320x180");

        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(MEDIA + "/sub.1.180.m3u8", browser.getDataString());
        assertTrue(Downloads.rows().isEmpty());
    }

    @Test
    public void aPlaylistThatFailsLeavesNeitherRowNorTempFolder() throws Exception {
        // Calls download directly, skipping the sheet, for an episode 99 whose playlist fails. The
        // arguments are the media URL, the episode's streaming page URL, the episode title used as
        // the file name, and the anime folder name.
        DownloadUtil.download(details, "https://streamani.net/media/starlight-harbor-episode-99/sub.1.180.m3u8",
                "https://streamani.net/streaming.php?id=starlight-harbor-episode-99", "EP 99", "Starlight Harbor");

        File folder = Downloads.file("Starlight Harbor");
        // The anime folder is still created, but it must end empty with no row left.
        Screen.waitFor(() -> folder.isDirectory() && Downloads.names(folder).isEmpty() && Downloads.rows().isEmpty());
        assertFalse(broadcast("COMPLETE_DOWNLOAD"));
    }

    @Test
    public void aPlaylistOfAbsoluteSegmentUrlsIsFetchedAndJoinedToo() throws Exception {
        // The absolute playlist must yield the same bytes as the relative sub playlist, so both
        // forms of segment URL must reach the same segments.
        DownloadUtil.download(details, MEDIA + "/absolute.1.180.m3u8", "https://streamani.net/streaming.php?id=starlight-harbor-episode-1", "EP 1", "Starlight Harbor");

        Screen.waitFor(() -> broadcast("COMPLETE_DOWNLOAD"));
        assertArrayEquals(Downloads.segments(MEDIA + "/sub.1.180.m3u8"), Files.readAllBytes(Downloads.file("Starlight Harbor/EP 1.ts").toPath()));
    }

    @Test
    public void aFolderPickedAfterADownloadTakesTheNextDownload() throws Exception {
        // A first download finishes before the folder changes, so the new choice can only affect
        // later downloads.
        DownloadUtil.download(details, MEDIA + "/sub.1.180.m3u8", "https://streamani.net/streaming.php?id=starlight-harbor-episode-1", "EP 1", "Starlight Harbor");
        Screen.waitFor(() -> broadcast("COMPLETE_DOWNLOAD"));
        // the user picks the folder "Other" of the same storage, which BaseActivity saves as this tree
        new File(DocumentPicker.folder(), "Other").mkdirs();
        ABCache.getInstance().saveString("pickedDir", DocumentsContract.buildTreeDocumentUri(FileDocumentsProvider.AUTHORITY, "primary:Other").toString());
        // The picked tree is read when the download starts, so the second episode lands under
        // Other.
        DownloadUtil.download(details, MEDIA + "/sub.1.180.m3u8", "https://streamani.net/streaming.php?id=starlight-harbor-episode-2", "EP 2", "Starlight Harbor");

        File episode = new File(DocumentPicker.folder(), "Other/AnimeBoya Downloads/Starlight Harbor/EP 2.ts");
        Screen.waitFor(() -> Downloads.rows().isEmpty() && episode.isFile());
        assertArrayEquals(Downloads.segments(MEDIA + "/sub.1.180.m3u8"), Files.readAllBytes(episode.toPath()));
    }

    @Test
    public void aMasterPlaylistWithoutSegmentsLeavesNeitherRowNorTempFolderAndIsNotCompleted() throws Exception {
        // A master playlist holds no segments to fetch, and the expected outcome matches the
        // failed playlist: an empty folder, no row and no completion broadcast.
        DownloadUtil.download(details, MEDIA + "/master.m3u8", "https://streamani.net/streaming.php?id=starlight-harbor-episode-1", "EP 1", "Starlight Harbor");

        File folder = Downloads.file("Starlight Harbor");
        Screen.waitFor(() -> folder.isDirectory() && Downloads.names(folder).isEmpty() && Downloads.rows().isEmpty());
        assertFalse(broadcast("COMPLETE_DOWNLOAD"));
    }
}
