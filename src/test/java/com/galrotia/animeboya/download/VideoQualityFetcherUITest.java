/*
 * Checks what leaves the app when the external player setting is on: the ACTION_VIEW intents sent
 * for a picked quality and the MIME type they carry. The first test opens the details screen on
 * source 3 and taps the second episode. It picks two qualities through pick, then calls
 * BaseActivity.startExternalPlayer directly to see how a link's ending decides its type. The
 * second test opens the recent-episodes list on source 0, taps a row's watch button and picks "HD
 * P" from the sheet that follows. Both tests set the ABCache singleton before building their
 * activity, and the first also sets BaseActivity's static active anime.
 */
package com.galrotia.animeboya.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.activities.MoreAnimeActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.activities._AnimeActivity;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class VideoQualityFetcherUITest {

    /**
     * The episode's media base: the HLS link appends a playlist path and the MP4 link appends
     * ".mp4".
     */
    private static final String MEDIA = "https://streamani.net/media/starlight-harbor-episode-2";

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Test
    public void withTheExternalPlayerOnATappedQualityOpensInAnotherAppWithItsType() throws Exception {
        // Granted before the screen is built, so the activity sees the permission from its first
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ABCache.getInstance().setSource(3);
        // With this on, a tapped quality is expected to go out as an ACTION_VIEW intent, which
        // pick asserts.
        ABCache.getInstance().saveBool("external_player", true);
        Anime anime = new Anime();
        anime.setName("Starlight Harbor");
        anime.setLink("https://ww1.gogoanimes.org/category/starlight-harbor");
        // Set statically before the activity is built, because _AnimeActivity is given no intent
        // with the anime.
        BaseActivity.setActiveAnime(anime);
        Activity details = Robolectric.buildActivity(_AnimeActivity.class).setup().get();
        Screen.waitFor(() -> Screen.texts(details.getWindow().getDecorView()).contains("EPISODES"));
        Screen.tap(details.getWindow().getDecorView(), "EPISODES");
        RecyclerView episodes = details.findViewById(R.id.recycler);
        // More than one item is required because pick taps adapter position 1.
        Screen.waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 1);
        // Scrolling and then waiting for the holder makes sure position 1 has a view to click.
        episodes.scrollToPosition(1);
        Screen.waitFor(() -> episodes.findViewHolderForAdapterPosition(1) != null);

        // The HLS quality goes out typed as an Apple HLS playlist, with the playlist link as its
        // data.
        assertEquals("application/vnd.apple.mpegurl " + MEDIA + "/sub.1.180.m3u8", pick(episodes, "320x180"));
        // The MP4 quality goes out as video/mp4 with the episode's ".mp4" link.
        assertEquals("video/mp4 " + MEDIA + ".mp4", pick(episodes, "HD P"));
        BaseActivity.startExternalPlayer(MEDIA + ".mp4?expires=1"); // a signed link, then one without an extension
        // The type still follows the ".mp4" ending even with a query string after it.
        assertEquals("video/mp4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        BaseActivity.startExternalPlayer("https://fcdn.stream/file/starlight-harbor-episode-2");
        assertEquals("video/*", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    @Test
    public void withTheExternalPlayerOnARecentEpisodesWatchButtonOffersThatEpisodesQualities() throws Exception {
        ABCache.getInstance().setSource(0); // GogoAnime's feed links are "/<anime>-episode-<n>" after its base URL
        ABCache.getInstance().saveBool("external_player", true);
        Activity recent = Robolectric.buildActivity(MoreAnimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreAnimeActivity.class).putExtra("data", (byte) 2)).setup().get();
        shadowOf(recent).clickMenuItem(R.id.gridview_menuitem); // the list view, whose rows have the button
        RecyclerView list = recent.findViewById(R.id.recycler);
        // Waits until the first row is laid out so its watch button can be found.
        Screen.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView watch = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.current_ep_text);
        // Keeps only the digits of the button's label, so "Episode 5" gives "5". The last
        // assertion compares against that number.
        String episode = watch.getText().toString().replaceAll("\\D", "");
        watch.performClick();

        // The quality sheet opens asynchronously after the tap, so the wait holds until "HD P" is
        // listed in it.
        Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.root(Screen.dialog())).contains("HD P"));
        Screen.tap(Screen.root(Screen.dialog()), "HD P");
        // The link must end in "-episode-<n>.mp4" with the tapped row's number, which ties the
        // sheet to that row's episode.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("-episode-" + episode + ".mp4"));
    }

    /** Taps the second episode, then the quality in the sheet: the type and link of the intent sent out. */
    private static String pick(RecyclerView episodes, String quality) throws Exception {
        // Each call reopens the sheet by tapping the second episode, so pick can be called
        // repeatedly.
        episodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.root(Screen.dialog())).contains("Select Quality"));
        View sheet = Screen.root(Screen.dialog());
        // Pins the sheet's full text in order, repeated labels included, so any change to what the
        // sites list or how the sheet orders it fails every pick.
        assertEquals(Arrays.asList("Select Quality", "DirectLink 180p", "256x144", "320x180", "HD P", "DirectLink 180p", "hls P", "HD P"), Screen.texts(sheet));
        Screen.tap(sheet, quality);
        // Takes the next intent off Robolectric's queue of started activities, so each pick sees
        // only the intent its own tap sent.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Waits for the sheet to close so that the next pick's dialog check cannot find this one.
        Screen.waitFor(() -> Screen.dialog() == null);
        return view.getType() + " " + view.getData();
    }
}
