/*
 * Exercises _AnimeActivity, the details screen, against pages the Sites server serves for sources
 * 0 and 3. It checks the text the screen shows, and what the screen stores in the Room anime and
 * episode tables and in the history kept in ABCache. Each test sets the source and the active
 * anime through BaseActivity.setActiveAnime before building the activity. Results that are written
 * asynchronously are polled with Screen.waitFor. The static helpers open, text and status are
 * reused by _VideoPlayerActivityTest. status reads through MoreAnimeActivityTest.onDb and gives
 * null when no row is stored.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.database.AniHistory;
import com.galrotia.animeboya.database.room.anime.AnimeDao;
import com.galrotia.animeboya.database.room.anime.AnimeRoomDatabase;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.sites.Sites;

/** The anime details screen on the GogoAnime sources (0 and 3), and what it stores in the anime database. */
@RunWith(RobolectricTestRunner.class)
public class _AnimeActivityTest {

    @BeforeClass
    public static void startSites() throws Exception {
        // Started once for the class, before any details page is requested.
        Sites.start();
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void withoutAnActiveAnimeTheScreenClosesAndIsTornDownCleanly() {
        // No active anime is set in this test. The screen must already be finishing after setup,
        // and the full teardown must then run without error.
        ActivityController<_AnimeActivity> controller = Robolectric.buildActivity(_AnimeActivity.class).setup();

        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theDetailsShowTheShowcaseTabsAndEpisodesAndGoToTheHistory() throws Exception {
        // register_history is turned on first, so opening each anime adds it to the history read
        // at the end.
        ABCache.getInstance().saveBool("register_history", true);
        // Each row holds the source, category link, name, sub-title line, genre line, other name
        // and the number of episodes expected in the list.
        Object[][] cases = {{0, "https://www1.gogoanime.cm/category/iron-garden", "Iron Garden", "2020 |  Completed |  TV Series", "Genre: Mecha, Slice of Life", "Other name: Tetsu no Niwa", 24},
                {3, "https://ww1.gogoanimes.org/category/paper-moon-detective", "Paper Moon Detective", "2021 |  Completed |  TV Series", "Genre: Mystery, Comedy", "Other name: Kami no Tsuki Tantei", 13}};
        for (Object[] c : cases) {
            Activity anime = open((int) c[0], (String) c[1], (String) c[2]).get();
            assertEquals(c[2], text(anime, R.id.title));
            assertEquals(c[3], text(anime, R.id.sub_title));
            assertEquals(c[4], text(anime, R.id.sub_title_1));
            // The other name has no id checked here; it only has to appear among the texts
            // anywhere in the window.
            assertTrue(Screen.texts(anime.getWindow().getDecorView()).containsAll(Arrays.asList("DETAILS", "EPISODES", c[5])));
            // The recycler's item count is the episode count of the page: 24 for the first row and
            // 13 for the second.
            assertEquals(c[6], ((RecyclerView) anime.findViewById(R.id.recycler)).getAdapter().getItemCount());
        }
        List<String> history = new ArrayList<>();
        for (Anime a : new AniHistory(ABCache.getInstance()).get()) history.add(a.getName());
        // History comes back newest first: Paper Moon Detective was opened after Iron Garden.
        assertEquals(Arrays.asList("Paper Moon Detective", "Iron Garden"), history);
    }

    @Test
    public void playFavouriteAndWatchStatusAreStored() throws Exception {
        AnimeDao dao = AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).animeDao();
        Activity anime = open(0, "https://www1.gogoanime.cm/category/iron-garden", "Iron Garden").get();

        // Play starts the player and stores the anime as WATCHING with episode 1 marked watched.
        // Both writes land asynchronously, so one wait checks them together.
        anime.findViewById(R.id.play).performClick();
        assertEquals(_VideoPlayerActivity.class.getName(), Screen.started());
        Screen.waitFor(() -> status(dao, "Iron Garden") == AnimeWatchStatus.WATCHING && MoreAnimeActivityTest.onDb(() ->
                AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).episodeDao()._getEpisodes("Iron Garden")).stream().anyMatch(e -> e.getEpisodeNum() == 1 && e.isWatched()));

        // Favouring an anime that is already WATCHING stores WATCHING_FAV rather than FAVOURITES.
        anime.findViewById(R.id.fav_image_btn).performClick();
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> status(dao, "Iron Garden") == AnimeWatchStatus.WATCHING_FAV);

        anime.findViewById(R.id.watch_status_button).performClick();
        // Picking Completed keeps the favourite flag, giving COMPLETED_FAV. The button text
        // follows only after the save, so it gets its own wait, compared ignoring case.
        Screen.tap(MoreAnimeActivityTest.sheet(anime, "WatchStatus", "Completed"), "Completed");
        Screen.waitFor(() -> status(dao, "Iron Garden") == AnimeWatchStatus.COMPLETED_FAV);
        assertEquals("Saving changes", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> "COMPLETED".equalsIgnoreCase(text(anime, R.id.watch_status_button)));
    }

    @Test
    public void anAnimeUnfavouredToNoStatusIsCleanedUpWhenTheScreenCloses() throws Exception {
        AnimeDao dao = AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).animeDao();
        ActivityController<_AnimeActivity> controller = open(3, "https://ww1.gogoanimes.org/category/last-train-to-aoba", "Last Train to Aoba");

        // The first tap stores the anime as FAVOURITES; the second tap drops it back to NONE
        // without deleting the row yet.
        controller.get().findViewById(R.id.fav_image_btn).performClick();
        Screen.waitFor(() -> status(dao, "Last Train to Aoba") == AnimeWatchStatus.FAVOURITES);
        controller.get().findViewById(R.id.fav_image_btn).performClick();
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> status(dao, "Last Train to Aoba") == AnimeWatchStatus.NONE);

        // The row is removed only after the screen is destroyed, so the lookup is polled until it
        // returns null.
        controller.pause().stop().destroy();
        Screen.waitFor(() -> MoreAnimeActivityTest.onDb(() -> dao._getAnime("Last Train to Aoba")) == null);
    }

    @Test
    public void anAnimeTheSiteLacksClosesTheScreenWithNotFound() throws Exception {
        // Runs the same missing category on both sources: each screen must close itself and leave
        // the same two-line toast.
        for (int source : new int[]{0, 3}) {
            ABCache.getInstance().setSource(source);
            Anime missing = new Anime();
            missing.setName("No Such Anime");
            missing.setLink((source == 0 ? "https://www1.gogoanime.cm" : "https://ww1.gogoanimes.org") + "/category/no-such-anime");
            BaseActivity.setActiveAnime(missing);
            Activity anime = Robolectric.buildActivity(_AnimeActivity.class).setup().get();
            Screen.waitFor(anime::isFinishing);
            assertEquals("Not Found!!\nTry to open the anime from search result.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theMoreSheetSwitchesTheSourceOrOpensTheSettings() throws Exception {
        Activity anime = open(0, "https://www1.gogoanime.cm/category/cloud-sword-chronicle", "Cloud Sword Chronicle").get();
        anime.findViewById(R.id.more_button).performClick();
        // The more sheet's Settings row starts SettingsActivity. The started queue is then cleared
        // so the later check sees only the next start.
        Screen.tap(MoreAnimeActivityTest.sheet(anime, "more", "Settings"), "Settings");
        assertEquals(SettingsActivity.class.getName(), Screen.started());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        anime.findViewById(R.id.more_button).performClick();
        Screen.tap(MoreAnimeActivityTest.sheet(anime, "more", "Source"), "Source");
        // Choosing the other source stores 3 in the cache, finishes this screen and starts a fresh
        // details screen.
        Screen.tap(MoreAnimeActivityTest.sheet(anime, "source", "GogoAnime2"), "GogoAnime2");
        assertEquals(3, ABCache.getInstance().getSource());
        assertTrue(anime.isFinishing());
        assertEquals(_AnimeActivity.class.getName(), Screen.started());
    }

    @Test
    public void anOpenSourceSheetOutlivesGoingToTheBackgroundAndAWatchStatusSheetShownAgainListsEachStatusOnce() throws Exception {
        ActivityController<_AnimeActivity> controller = open(0, "https://www1.gogoanime.cm/category/iron-garden", "Iron Garden");
        controller.get().findViewById(R.id.more_button).performClick();
        Screen.tap(MoreAnimeActivityTest.sheet(controller.get(), "more", "Source"), "Source");
        MoreAnimeActivityTest.sheet(controller.get(), "source", "GogoAnime2");

        // The saved state is written to a Parcel as when the app goes to the background, so a
        // value in it that cannot be parcelled fails the test here.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        controller.start().resume();
        // Back in the foreground the source sheet must still be showing.
        MoreAnimeActivityTest.sheet(controller.get(), "source", "GogoAnime2");
        // After a recreation the tabs are built again and the source sheet must no longer be
        // attached.
        controller.recreate();
        Screen.waitFor(() -> controller.get().findViewById(R.id.tab_layout) != null && controller.get().getSupportFragmentManager().findFragmentByTag("source") == null);

        _AnimeActivity anime = controller.get();
        anime.findViewById(R.id.watch_status_button).performClick();
        MoreAnimeActivityTest.sheet(anime, "WatchStatus", "Planning");
        // The same sheet is dismissed and shown again; its list must hold 6 statuses, not a second
        // copy appended to the first.
        anime.bottomSheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        anime.bottomSheet.show(anime.getSupportFragmentManager(), "WatchStatus");
        RecyclerView list = MoreAnimeActivityTest.sheet(anime, "WatchStatus", "Planning").findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getItemCount());
    }

    /** Opens the details of an anime as a list item would, once the screen shows them. */
    public static ActivityController<_AnimeActivity> open(int source, String link, String name) throws Exception {
        // The source and the active anime must be in place before the activity is built, since
        // setup runs its whole creation.
        ABCache.getInstance().setSource(source);
        Anime anime = new Anime();
        anime.setName(name);
        anime.setLink(link);
        BaseActivity.setActiveAnime(anime);
        ActivityController<_AnimeActivity> controller = Robolectric.buildActivity(_AnimeActivity.class).setup();
        // The helper treats the tab layout existing as the sign that the details have loaded, and
        // returns only then.
        Screen.waitFor(() -> controller.get().findViewById(R.id.tab_layout) != null);
        return controller;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The read goes through MoreAnimeActivityTest.onDb; a missing row yields null rather than
     * throwing.
     */
    static AnimeWatchStatus status(AnimeDao dao, String name) {
        Anime stored = MoreAnimeActivityTest.onDb(() -> dao._getAnime(name));
        return stored == null ? null : stored.getLocalStatus();
    }
}
