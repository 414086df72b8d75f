/*
 * Drives the episodes tab's batch download sheet on source 0 against the sites Sites.start()
 * serves. openBatch opens the sheet with a custom from-to range, quality optionally picks the
 * preferred quality, and getLinks taps "Get links" and waits for one result row per episode. rows
 * reads the sheet's progress list sorted, and tapRow clicks a row by its text. Downloads.rows and
 * the DownloadManager shadow then show what was queued. The ABCache singleton and the static
 * Catalog are shared across tests: the source is reset before each test and the episode count of
 * "starlight-harbor" is restored after it.
 */
package com.galrotia.animeboya.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.activities._AnimeActivity;
import com.galrotia.animeboya.download.Downloads;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.sites.Catalog;
import standin.sites.Sites;

/** Batch download, the sheet the episodes tab opens, against the stand-in sites. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadFragmentTest {

    /**
     * Episode links are this prefix plus the number and ".mp4", for example MEDIA + "1.mp4".
     */
    private static final String MEDIA = "https://streamani.net/media/starlight-harbor-episode-";
    /**
     * Set by openBatch, which each test calls first; the helpers below assume both fields are
     * filled.
     */
    private _AnimeActivity details;
    private View sheet;

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void onGogoAnime() {
        // ABCache is a singleton that outlives a test, so the source is set before every test
        // instead of depending on test order.
        ABCache.getInstance().setSource(0);
    }

    @After
    public void restoreTheSite() {
        // One test cuts the episode count to 1, and Catalog is static, so without this the change
        // would carry into later tests.
        Catalog.bySlug("starlight-harbor").episodes = 12;
    }

    /** The anime's episodes tab's "Batch download" sheet, with a custom range from-to. */
    private void openBatch(String slug, int from, int to) throws Exception {
        Anime anime = new Anime();
        anime.setName(Catalog.bySlug(slug).name);
        // The category link is built from the slug, so the anime's name and link both come from
        // the same Catalog entry.
        anime.setLink("https://www1.gogoanime.cm/category/" + slug);
        BaseActivity.setActiveAnime(anime);
        details = Robolectric.buildActivity(_AnimeActivity.class).setup().get();
        Screen.waitFor(() -> Screen.texts(details.getWindow().getDecorView()).contains("EPISODES"));
        Screen.tap(details.getWindow().getDecorView(), "EPISODES");
        RecyclerView episodes = details.findViewById(R.id.recycler);
        Screen.waitFor(() -> episodes.findViewHolderForAdapterPosition(0) != null);
        Screen.tap(details.getWindow().getDecorView(), "Batch download");
        Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.root(Screen.dialog())).contains("Get links"));
        sheet = Screen.root(Screen.dialog());
        // The custom radio is selected before the range is typed; the fields are only read when
        // "Get links" is tapped.
        sheet.findViewById(R.id.custom_radio).performClick();
        ((EditText) sheet.findViewById(R.id.range_start_edit_text)).setText(String.valueOf(from));
        ((EditText) sheet.findViewById(R.id.range_end_edit_text)).setText(String.valueOf(to));
    }

    /**
     * Opens the spinner's popup and taps the choice, then waits until the sheet itself shows it,
     * so "Get links" sees the new quality.
     */
    private void quality(String preferred) throws Exception {
        sheet.findViewById(R.id.quality_spinner).performClick();
        Screen.waitFor(() -> Screen.texts(Screen.root(Screen.dialog())).contains(preferred));
        Screen.tap(Screen.root(Screen.dialog()), preferred);
        Screen.waitFor(() -> Screen.texts(sheet).contains(preferred));
    }

    /** Taps "Get links" and waits until every episode has its row. */
    private List<String> getLinks(int episodes) throws Exception {
        sheet.findViewById(R.id.get_links).performClick();
        // Waits on both the row count and the hidden progress circle, so a list still being filled
        // is never returned.
        Screen.waitFor(() -> rows().size() == episodes && sheet.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        return rows();
    }

    private List<String> rows() {
        ListView list = sheet.findViewById(R.id.progress_list);
        List<String> rows = new ArrayList<>();
        // The adapter is null until links are fetched, so the loop checks it on each pass and
        // yields an empty list in that case.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        // Rows arrive as each fetch finishes, so sorting gives a stable order, for example
        // "(DirectLink 180p)EP 1 [success]" before "EP 2".
        rows.sort(null);
        return rows;
    }

    private void tapRow(String row) {
        ListView list = sheet.findViewById(R.id.progress_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (row.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void aCustomRangeInThePreferredOrDefaultQualityIsListedThenDownloaded() throws Exception {
        openBatch("starlight-harbor", 1, 2);
        quality("Lowest");

        // With "Lowest" chosen and the default switch left as it is, both episodes resolve to
        // DirectLink 180p.
        assertEquals(Arrays.asList("(DirectLink 180p)EP 1 [success]", "(DirectLink 180p)EP 2 [success]"), getLinks(2));
        Screen.tap(sheet, "Download");
        // Waits until both downloads are stored as rows before checking what DownloadManager was
        // asked for.
        Screen.waitFor(() -> Downloads.rows().size() == 2);
        DownloadManager dm = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        for (Download row : Downloads.rows()) {
            assertEquals(DownloadType.DIRECT, row.getType());
            // The episode number is cut out of the file name, so "(DirectLink 180p)EP 2.mp4" gives
            // "2". The request queued under that row's id must then point at MEDIA + "2.mp4".
            String episode = row.getFileName().replace("(DirectLink 180p)EP ", "").replace(".mp4", "");
            assertEquals(MEDIA + episode + ".mp4", shadowOf(shadowOf(dm).getRequest(row.getDownloadId())).getUri().toString());
        }
    }

    @Test
    public void withoutTheDefaultSwitchAMissingQualityFailsAndTheFailedRowIsRetriedOnTap() throws Exception {
        openBatch("starlight-harbor", 1, 1);
        quality("Lowest");
        // After this click the sheet no longer falls back to a default quality, so a missing
        // preferred quality fails the episode.
        sheet.findViewById(R.id.default_quality_checkbox).performClick();

        assertEquals(Arrays.asList("EP 1 [failed]"), getLinks(1));
        assertEquals("Preferred quality for EP 1 not found", ShadowToast.getTextOfLatestToast());
        // Clicking the switch again restores the fallback, so the retry below can succeed.
        sheet.findViewById(R.id.default_quality_checkbox).performClick();
        // Tapping a failed row fetches that episode again; the wait then expects it replaced by a
        // success row.
        tapRow("EP 1 [failed]");
        Screen.waitFor(() -> rows().equals(Arrays.asList("(DirectLink 180p)EP 1 [success]")));
        // Once every row has succeeded the download button is enabled.
        assertTrue(sheet.findViewById(R.id.start_download_btn).isEnabled());
    }

    @Test
    public void aRangeOfMoreThanTwelveEpisodesIsRefused() throws Exception {
        // 1 to 13 is 13 episodes, one more than the per-batch maximum of 12.
        openBatch("iron-garden", 1, 13);

        // The refusal is checked straight after the click with no wait, and no fetch starts, so
        // the list stays empty.
        sheet.findViewById(R.id.get_links).performClick();
        assertEquals("MAX download limit is 12 per batch", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    @Test
    public void withTheExternalDownloaderASuccessfulRowOpensItsOwnEpisodesLink() throws Exception {
        ABCache.getInstance().saveBool("external_downloader", true);
        openBatch("starlight-harbor", 1, 2);
        // The count is cut after the sheet is open, so the episode list shows two episodes but
        // fetching EP 2 fails.
        Catalog.bySlug("starlight-harbor").episodes = 1;

        // With the external downloader on, EP 1 resolves to "HD P" while EP 2 fails as the cut
        // count intends.
        assertEquals(Arrays.asList("(HD P)EP 1 [success]", "EP 2 [failed]"), getLinks(2));
        tapRow("(HD P)EP 1 [success]");
        // Tapping a successful row sends ACTION_VIEW with that episode's own ".mp4" link instead
        // of queuing a download.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(MEDIA + "1.mp4", browser.getDataString());
    }
}
