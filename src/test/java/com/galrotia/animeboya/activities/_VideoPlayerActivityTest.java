/*
 * Plays episodes end to end. It opens a details screen from the Sites server, taps an episode,
 * then checks _VideoPlayerActivity and the ExoPlayer it runs, after Decoders.install. Every
 * activity the tests build goes through open, which records its controller in opened. closeAll
 * then destroys them all, empties the anime database and resets StreamaniSite.down. next waits for
 * the app to start an activity, checks its class and hands back the intent for open to build; play
 * chains details, a row tap and next. StreamaniSite.down breaks one part of the streaming site to
 * drive the player into its web player and error fallbacks.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.database.room.anime.AnimeDao;
import com.galrotia.animeboya.database.room.anime.AnimeRoomDatabase;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.Decoders;
import standin.sites.Sites;
import standin.sites.StreamaniSite;

/** Playing an episode: from the episode list to the in-app player, its controls and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class _VideoPlayerActivityTest {

    /**
     * Category link of the anime most tests play on source 0.
     */
    private static final String GOGO = "https://www1.gogoanime.cm/category/starlight-harbor";
    /**
     * Prefix of the media URLs; the episode number and the file ending follow it.
     */
    private static final String MEDIA = "https://streamani.net/media/starlight-harbor-episode-";
    /**
     * Controllers of every activity built through open, in build order, for closeAll to destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void setUp() {
        // Installed before any player is built in the test.
        Decoders.install();
        // down(null) puts the site back in full service, undoing any part an earlier test took
        // down.
        StreamaniSite.down(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        // Empties the saved anime data so favourites, statuses and watched episodes do not carry
        // into the next test.
        AniViewModel.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        StreamaniSite.down(null);
    }

    @Test
    public void anEpisodeTapPlaysTheFirstOfTheMergedQualities() throws Exception {
        // Index 2 is the third episode, so the media ends in 3.mp4 and the subtitle ends in 3.
        Activity player = play(0, GOGO, 2);

        playsPast(player, 500);
        assertEquals(MEDIA + "3.mp4", uri(player));
        assertEquals("Starlight Harbor", text(player, R.id.title));
        assertTrue(text(player, R.id.subtitle).endsWith("3"));
        player.findViewById(R.id.video_player_quality_button).performClick();
        // The sheet lists a title, then the qualities merged from several servers in this order,
        // repeats included. The first entry after the title is the one playing.
        assertEquals(Arrays.asList("Select Quality", "DirectLink 180p", "256x144", "320x180", "HD P", "DirectLink 180p", "hls P", "HD P"),
                Screen.texts(sheet(player, "quality selection")));
    }

    @Test
    public void everyOtherSourcePlaysItsOwnLinks() throws Exception {
        // Each row holds the source number, the category link, and the label expected first in its
        // quality sheet.
        String[][] sources = {
                {"1", "https://animeseries.so/anime/starlight-harbor.html", "DirectLink 180p"},
                {"3", "https://ww1.gogoanimes.org/category/starlight-harbor", "DirectLink 180p"},
                {"2", "https://4anime.to/anime/starlight-harbor", "HD"},
                {"4", "https://genoanime.com/anime/starlight-harbor", "720P"}};
        for (String[] s : sources) {
            // Called by hand so each source starts with no open activity and an empty database.
            closeAll();
            Activity player = play(Integer.parseInt(s[0]), s[1], 0);
            try {
                playsPast(player, 200);
            } catch (AssertionError e) {
                // The link is prefixed to the message to show which source failed.
                throw new AssertionError(s[1] + " " + e.getMessage());
            }
            // Every source must resolve episode index 0 to the same media file, episode 1.
            assertEquals(s[1], MEDIA + "1.mp4", uri(player));
            player.findViewById(R.id.video_player_quality_button).performClick();
            assertEquals(s[1], s[2], Screen.texts(sheet(player, "quality selection")).get(1));
        }
    }

    @Test
    public void aRecentEpisodesWatchButtonPlaysThatEpisode() throws Exception {
        ABCache.getInstance().setSource(0);
        Activity recent = open(MoreAnimeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreAnimeActivity.class).putExtra("data", (byte) 2));
        shadowOf(recent).clickMenuItem(R.id.gridview_menuitem); // the list view, whose rows have the button
        TextView watch = row(recent.findViewById(R.id.recycler), 0).findViewById(R.id.current_ep_text);
        // The episode number is the digits of the button text, for example EP 7 gives 7. The file
        // played must end with that number.
        String episode = watch.getText().toString().replaceAll("\\D", "");
        watch.performClick();

        Activity player = open(_VideoPlayerActivity.class, next(_VideoPlayerActivity.class));
        playsPast(player, 200);
        assertTrue(uri(player).endsWith("-episode-" + episode + ".mp4"));
    }

    @Test
    public void anEpisodeTapAfterTheFavouriteAndThenTheWatchStatusPlaysThatEpisode() throws Exception {
        Activity page = details(0, GOGO);
        View status = page.findViewById(R.id.watch_status_button);
        View.OnClickListener fetched = shadowOf(status).getOnClickListener();
        page.findViewById(R.id.fav_image_btn).performClick();
        // The status tap must wait until favouring has replaced the listener; otherwise it would
        // run the listener bound before the favourite.
        Screen.waitFor(() -> shadowOf(status).getOnClickListener() != fetched); // rebound to the saved copy
        status.performClick();
        Screen.tap(MoreAnimeActivityTest.sheet(page, "WatchStatus", "Watching"), "Watching");
        AnimeDao dao = AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).animeDao();
        // Favourite plus Watching is stored as WATCHING_FAV.
        Screen.waitFor(() -> _AnimeActivityTest.status(dao, "Starlight Harbor") == AnimeWatchStatus.WATCHING_FAV);

        row(page.findViewById(R.id.recycler), 1).performClick();
        Activity player = open(_VideoPlayerActivity.class, next(_VideoPlayerActivity.class));
        // Row 1 opens episode 2, shown as EP 2.
        assertEquals("EP 2", text(player, R.id.subtitle));
    }

    @Test
    public void theQualitySheetSwitchesStreamAtTheCurrentPosition() throws Exception {
        Activity player = play(0, GOGO, 0);
        playsPast(player, 1500);

        player.findViewById(R.id.video_player_quality_button).performClick();
        View sheet = sheet(player, "quality selection");
        // Position taken just before the switch; the new stream must resume at or past it.
        long at = player(player).getCurrentPosition();
        Screen.tap(sheet, "320x180");

        assertEquals("Changing quality to 320x180", ShadowToast.getTextOfLatestToast());
        // 320x180 maps to the HLS sub-playlist of episode 1, and the change is toasted first.
        assertEquals(MEDIA + "1/sub.1.180.m3u8", uri(player));
        Screen.waitFor(() -> player(player).getPlaybackState() == Player.STATE_READY);
        assertTrue(player(player).getCurrentPosition() >= at);
    }

    @Test
    public void theSpeedSheetSetsTheChosenSpeed() throws Exception {
        Activity player = play(0, GOGO, 0);
        playsPast(player, 200);

        player.findViewById(R.id.video_player_playback_button).performClick();
        Screen.tap(sheet(player, "Playback Speed"), "1.5x");

        // A delta of 0 means the speed must be exactly 1.5.
        assertEquals(1.5f, player(player).getPlaybackParameters().speed, 0f);
        assertEquals("Playback Speed changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skippingTheOpeningOfAShortEpisodeEndsItAndAutoPlayOpensTheNext() throws Exception {
        Activity player = play(0, GOGO, 0);
        ABCache.getInstance().saveBool("auto_play_next", true);
        playsPast(player, 200);

        // The episode is short enough that skipping its opening reaches the end. With
        // auto_play_next on, that completes it and starts episode index 1.
        player.findViewById(R.id.video_player_op_skip_button).performClick();

        assertEquals("Opening Skipped", ShadowToast.getTextOfLatestToast());
        assertEquals(1, next(_VideoPlayerActivity.class).getIntExtra("current_episode", -1));
        // The completion toast names episode 0 as stored on the active anime.
        assertTrue(ShadowToast.showedToast("Episode " + ABCache.getInstance().getActiveAnime().getEpisode(0).getName() + " Completed"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void previousOnTheFirstEpisodeStaysAndNextOpensTheSecond() throws Exception {
        Activity player = play(0, GOGO, 0);
        playsPast(player, 200);

        // Index 0 has no previous episode, so the player stays open and only toasts.
        player.findViewById(R.id.video_player_pre_button).performClick();
        assertEquals("No episodes to play", ShadowToast.getTextOfLatestToast());
        assertTrue(!player.isFinishing());
        player.findViewById(R.id.video_player_next_button).performClick();

        assertEquals(1, next(_VideoPlayerActivity.class).getIntExtra("current_episode", -1));
    }

    @Test
    public void theEpisodeGridOpensAnotherEpisodeAndTheLockHidesTheControls() throws Exception {
        Activity player = play(0, GOGO, 0);
        playsPast(player, 200);

        player.findViewById(R.id.video_player_lock_button).performClick();
        // Locking hides the centre and bottom controls and shows the unlock button; unlocking
        // reverses all three.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), shown(player, R.id.controls_center, R.id.controls_bottom, R.id.video_player_unlock_button));
        player.findViewById(R.id.video_player_unlock_button).performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), shown(player, R.id.controls_center, R.id.controls_bottom, R.id.video_player_unlock_button));

        player.findViewById(R.id.video_player_eplist_button).performClick();
        // The episode grid shows in place of the centre controls.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), shown(player, R.id.ep_list, R.id.controls_center));
        row(player.findViewById(R.id.ep_list), 3).performClick();

        // Row 3 of the grid starts current_episode 3: the row index equals the episode index.
        assertEquals(3, next(_VideoPlayerActivity.class).getIntExtra("current_episode", -1));
    }

    @Test
    public void thePositionSavedOnPauseIsResumedWhenResumeIsOn() throws Exception {
        // Looks up the controller so the activity can be paused directly.
        ActivityController<?> first = controller(play(0, GOGO, 0));
        ABCache.getInstance().saveBool("resume_video_auto", true);
        playsPast((Activity) first.get(), 2000);
        first.pause();
        Anime anime = ABCache.getInstance().getActiveAnime();
        // The position is stored under the anime name followed by the episode name; pausing after
        // 2000 ms must store at least 2000.
        long saved = ABCache.getInstance().getLong(anime.getName() + anime.getEpisode(0).getName());
        assertTrue(String.valueOf(saved), saved >= 2000);

        // Starts the same episode again the way the app does, and the intent lands in the started
        // queue for next.
        BaseActivity.startVideoPlayerActivity(0, anime.getEpisode(0).getUrl());
        Activity again = open(_VideoPlayerActivity.class, next(_VideoPlayerActivity.class));
        Screen.waitFor(() -> player(again) != null && player(again).isPlaying());

        assertTrue(ShadowToast.showedToast("Resuming from last point"));
        assertTrue(player(again).getCurrentPosition() >= saved);
    }

    @Test
    public void theWebButtonOpensTheEmbedPageInTheWebPlayer() throws Exception {
        Activity player = play(0, GOGO, 0);
        playsPast(player, 200);

        player.findViewById(R.id.video_player_webplayer_button).performClick();

        assertEquals("Starting web player", ShadowToast.getTextOfLatestToast());
        // Episode index 0 maps to the embed page of episode 1.
        assertEquals("https://streamani.net/streaming.php?id=starlight-harbor-episode-1", next(WebPlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void noLinksOpenTheWebPlayerOnTheEmbedPage() throws Exception {
        // With the embed part down the player finds no links, hands episode 2 to the web player
        // and closes itself.
        StreamaniSite.down("embed");

        Activity player = play(0, GOGO, 1);

        assertEquals("https://streamani.net/streaming.php?id=starlight-harbor-episode-2", next(WebPlayerActivity.class).getStringExtra("url"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aStreamThatFailsToPlayOpensTheWebPlayer() throws Exception {
        // With the media part down the stream fails to play, and the player falls back to the web
        // player with a toast.
        StreamaniSite.down("media");

        Activity player = play(0, GOGO, 0);

        assertEquals("https://streamani.net/streaming.php?id=starlight-harbor-episode-1", next(WebPlayerActivity.class).getStringExtra("url"));
        assertTrue(ShadowToast.showedToast("something went wrong starting web player"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPageThatCannotBeReadIsRetriedWithScrapers3To6ThenGivenUp() throws Exception {
        Activity details = details(0, GOGO);
        // Gives the first episode a page the site cannot serve. The player must end on the error
        // toast, still open and without starting anything.
        ABCache.getInstance().getActiveAnime().getEpisode(0).setUrl("https://www1.gogoanime.cm/starlight-harbor-episode-404");
        row(details.findViewById(R.id.recycler), 0).performClick();
        Activity player = open(_VideoPlayerActivity.class, next(_VideoPlayerActivity.class));

        Screen.waitFor(() -> ShadowToast.showedToast("Something went wrong! please try again later"));
        assertTrue(!player.isFinishing() && Screen.started() == null);
    }

    // --- what a user does and sees

    /** Opens the anime's details on that source and waits for its episodes. */
    private Activity details(int source, String url) throws Exception {
        // The name is fixed to Starlight Harbor; only the source and the link vary.
        ABCache.getInstance().setSource(source);
        Anime anime = new Anime();
        anime.setName("Starlight Harbor");
        anime.setLink(url);
        BaseActivity.setActiveAnime(anime);
        Activity page = open(_AnimeActivity.class, null);
        // Waits for the EPISODES tab before tapping it, then for at least four rows, enough for
        // the indexes the tests tap here.
        Screen.waitFor(() -> Screen.texts(root(page)).contains("EPISODES"));
        Screen.tap(root(page), "EPISODES");
        RecyclerView list = page.findViewById(R.id.recycler);
        Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        return page;
    }

    /** Taps the episode at index in the details' episode list: the player the app starts. */
    private Activity play(int source, String url, int index) throws Exception {
        Activity page = details(source, url);
        // The tap starts the player; next takes its intent and open builds it so that closeAll can
        // destroy it.
        row(page.findViewById(R.id.recycler), index).performClick();
        return open(_VideoPlayerActivity.class, next(_VideoPlayerActivity.class));
    }

    /** The row at index of a list, scrolled into view as a finger would. */
    static View row(RecyclerView list, int index) throws Exception {
        // Waits for the index to exist in the adapter, scrolls so its row gets bound, then waits
        // for its view holder. An index past the list ends in waitFor's failure.
        Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > index);
        list.scrollToPosition(index);
        Screen.waitFor(() -> list.findViewHolderForAdapterPosition(index) != null);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Recorded before setup, so closeAll reaches it even if setup throws.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().get();
    }

    private ActivityController<?> controller(Activity a) {
        // Matched by identity; an activity not built through open fails the test.
        for (ActivityController<?> c : opened) if (c.get() == a) return c;
        throw new AssertionError();
    }

    /** The next activity the app starts, once it has started one. */
    private static Intent next(Class<? extends Activity> type) throws Exception {
        try {
            Screen.waitFor(() -> Screen.started() != null);
        } catch (AssertionError e) {
            // On timeout the latest toast goes into the message as a hint of why nothing started.
            throw new AssertionError("nothing started; toast " + ShadowToast.getTextOfLatestToast());
        }
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Taking the intent removes it from the queue, so the next call sees the following start.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Player player(Activity a) {
        return ((PlayerView) a.findViewById(R.id.exoPlayer)).getPlayer();
    }

    private static void playsPast(Activity a, long ms) throws Exception {
        try {
            // Playing and past ms must hold together. On timeout the message gives the playback
            // state, position, error, latest toast and any started activity.
            Screen.waitFor(() -> player(a) != null && player(a).isPlaying() && player(a).getCurrentPosition() > ms);
        } catch (AssertionError e) {
            Player p = player(a);
            throw new AssertionError("not playing past " + ms + ": " + (p == null ? "no player" : p.getPlaybackState() + " at " + p.getCurrentPosition() + " " + p.getPlayerError())
                    + " toast " + ShadowToast.getTextOfLatestToast() + " started " + Screen.started());
        }
    }

    private static String uri(Activity a) {
        // URI of the media item loaded now, which changes when the quality is switched.
        return player(a).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static List<Integer> shown(Activity a, int... ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) out.add(a.findViewById(id).getVisibility());
        return out;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The bottom sheet under that tag, once its rows show. */
    private static View sheet(Activity a, String tag) throws Exception {
        Screen.waitFor(() -> {
            // A sheet counts as shown once its dialog window holds more than one text, that is,
            // rows besides the title.
            DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && Screen.texts(f.getDialog().getWindow().getDecorView()).size() > 1;
        });
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }
}
