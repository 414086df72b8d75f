/*
 * Exercises the details screen's EPISODES tab on a phone-sized screen. Each test opens an anime
 * through _AnimeActivityTest.open with a source number, link and name, then switches tabs through
 * episodes. Rows are read as the RecyclerView's laid-out children: row gives their label and
 * watched gives whether their background is the watched drawable. stored reads the episodes saved
 * in the Room database through EpisodeDao, so each check compares what the list shows with what
 * was saved. The first test covers sorting, tapping to play and mark, and long-pressing to toggle.
 * The second checks that marks survive closing the screen and opening the anime again.
 */
package com.galrotia.animeboya.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.activities._AnimeActivity;
import com.galrotia.animeboya.activities._AnimeActivityTest;
import com.galrotia.animeboya.activities._VideoPlayerActivity;
import com.galrotia.animeboya.database.room.anime.AnimeRoomDatabase;
import com.galrotia.animeboya.database.room.anime.EpisodeDao;
import com.galrotia.animeboya.models.anime.Episode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Executors;

import standin.sites.Sites;

/** The EPISODES tab of the details screen on the GogoAnime sources (0 and 3), on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class EpisodesFragmentTest {

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void setUp() {
        // Write permission is granted before every test, ahead of the activity being built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theListReversesATapPlaysAndMarksAndALongPressTogglesWithoutPlaying() throws Exception {
        // Source 0 with a 24-episode anime; the list starts in ascending order.
        Activity anime = episodes(_AnimeActivityTest.open(0, "https://www1.gogoanime.cm/category/iron-garden", "Iron Garden"));
        Screen.waitFor(() -> "EP 1".equals(row(anime, 0)));
        // The sort button flips the order, so the first row becomes EP 24 and a second press
        // brings EP 1 back.
        anime.findViewById(R.id.sortEp).performClick();
        Screen.waitFor(() -> "EP 24".equals(row(anime, 0)));
        anime.findViewById(R.id.sortEp).performClick();
        Screen.waitFor(() -> "EP 1".equals(row(anime, 0)));

        // Kept to check by identity that the list shown is later replaced by the stored episodes.
        List<Episode> fetched = BaseActivity.getActiveAnime().getEpisodes();
        rowView(anime, 0).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(_VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is given the tapped row's index, 0 here.
        assertEquals(0, player.getIntExtra("current_episode", -1));
        // the tap's save has landed: stored, and the stored episodes handed back to the list shown
        Screen.waitFor(() -> watched(anime, 0) && storedWatched("Iron Garden", 0) && BaseActivity.getActiveAnime().getEpisodes() != fetched);

        rowView(anime, 1).performLongClick();
        // The toast appears straight after the long press, before any save is checked.
        assertEquals("episode status toggled", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> watched(anime, 1) && storedWatched("Iron Garden", 1));
        rowView(anime, 1).performLongClick();
        Screen.waitFor(() -> !watched(anime, 1) && !storedWatched("Iron Garden", 1));
        // The tap's player intent was already taken above, so null here means neither long press
        // started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void watchedEpisodesStayWatchedWhenTheAnimeIsOpenedAgain() throws Exception {
        // Source 3 with a 13-episode anime.
        String link = "https://ww1.gogoanimes.org/category/paper-moon-detective";
        ActivityController<_AnimeActivity> first = _AnimeActivityTest.open(3, link, "Paper Moon Detective");
        Activity anime = episodes(first);
        Screen.waitFor(() -> "EP 1".equals(row(anime, 0)));
        rowView(anime, 0).performClick();
        // Waits until all 13 episodes are stored and the first is marked, so the second open reads
        // the saved state.
        Screen.waitFor(() -> stored("Paper Moon Detective").size() == 13 && storedWatched("Paper Moon Detective", 0));
        // The first screen is fully destroyed so the second open builds its list from scratch.
        first.pause().stop().destroy();

        Activity again = episodes(_AnimeActivityTest.open(3, link, "Paper Moon Detective"));
        // Row 1 must be laid out and unwatched, so only the tapped episode carries its mark over.
        Screen.waitFor(() -> "EP 1".equals(row(again, 0)) && watched(again, 0) && rowView(again, 1) != null && !watched(again, 1));
        // Still 13 after reopening, so opening again does not store the episodes a second time.
        assertEquals(13, stored("Paper Moon Detective").size());
        assertTrue(storedWatched("Paper Moon Detective", 0));
    }

    private static Activity episodes(ActivityController<_AnimeActivity> controller) {
        Screen.tap(controller.get().getWindow().getDecorView(), "EPISODES");
        return controller.get();
    }

    private static View rowView(Activity a, int i) {
        // getChildAt indexes laid-out children, not adapter positions, and returns null when that
        // many rows are not on screen.
        return ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(i);
    }

    private static String row(Activity a, int i) {
        View row = rowView(a, i);
        // Returns null for a row not yet laid out, so waitFor keeps polling instead of failing.
        return row == null ? null : ((TextView) row.findViewById(R.id.episode_name)).getText().toString();
    }

    private static boolean watched(Activity a, int i) {
        // Compares the resource the row's background was created from with the watched drawable,
        // not the drawable object itself.
        return rowView(a, i) != null && shadowOf(rowView(a, i).getBackground()).getCreatedFromResId() == R.drawable.ep_bg_clicked_drawable;
    }

    private static boolean storedWatched(String name, int i) {
        List<Episode> stored = stored(name);
        // The size check returns false instead of failing while fewer episodes than i+1 are
        // stored.
        return stored.size() > i && stored.get(i).isWatched();
    }

    private static List<Episode> stored(String name) {
        EpisodeDao dao = AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).episodeDao();
        try {
            // The read runs on a new single-thread executor, off the main thread as the other
            // database reads here do. Any failure is rethrown as an AssertionError so the test
            // fails.
            return Executors.newSingleThreadExecutor().submit(() -> dao._getEpisodes(name)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
