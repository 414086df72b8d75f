/*
 * Drives the list tab that HomeActivity's bottom navigation opens, once for each of two sources.
 * It checks the fixed entries and the genre and season lists, and the MoreAnimeActivity intent
 * that each tap starts. It then builds that activity from the captured intent and waits for the
 * names it lists. A second test fills the background pool, so the tab's fetch is still queued when
 * the activity is paused and stopped, and then checks that returning loads the seasons with the
 * spinner off. The helper tab finds the fragment the nav host shows, and open checks and launches
 * the next started intent.
 */
package com.galrotia.animeboya.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.HomeActivity;
import com.galrotia.animeboya.activities.MoreAnimeActivity;
import com.galrotia.animeboya.activities.SearchActivityTest;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import standin.sites.Sites;

/** The browse tab on the GogoAnime sources (0 and 3): fixed entries, genres and seasons, each opening its list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ListFragmentTest {

    /**
     * Runs once for the class, before any activity is built.
     */
    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void grantStorage() {
        // Granted on the shadow application before each test's activity is built, so permission
        // checks in the app see it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theTabShowsTheSourcesGenresAndSeasonsAndEachOpensItsList() throws Exception {
        // Index s picks both the host used in the expected urls and, below, the source. For s 0
        // that is source 0 with the first host, and for s 1 source 3 with the second host.
        String[] hosts = {"https://www1.gogoanime.cm/", "https://ww1.gogoanimes.org/"};
        for (int s = 0; s < 2; s++) {
            ABCache.getInstance().setSource(s == 0 ? 0 : 3);
            ABCache.getInstance().saveString("ver", null);
            // A new HomeActivity for each source, so the tab loads with the source just set.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.navigation_list).performClick();
            // The click only begins the switch, so the wait needs a ListFragment with a view and a
            // season list that has already loaded.
            Screen.waitFor(() -> tab(home) instanceof ListFragment && tab(home).getView() != null
                    && Screen.texts(tab(home).getView().findViewById(R.id.seasons)).contains("Fall 2021 Anime"));
            View view = tab(home).getView();
            assertTrue(Screen.texts(view.findViewById(R.id.general_list)).containsAll(Arrays.asList("All Anime", "Popular Anime", "New Season", "Anime Movies")));
            assertTrue(Screen.texts(view.findViewById(R.id.genres)).containsAll(Arrays.asList("Action", "Adventure", "Comedy", "Drama")));

            Screen.tap(view.findViewById(R.id.genres), "Comedy");
            // A genre tap must carry byte 8 and the genre's address under the chosen host, for
            // example the first host followed by genre/comedy.
            Activity comedy = open(home, (byte) 8, hosts[s] + "genre/comedy");
            Screen.waitFor(() -> SearchActivityTest.names(comedy).equals(Arrays.asList("Paper Moon Detective")));
            assertEquals("Comedy", ((AppCompatActivity) comedy).getSupportActionBar().getTitle());

            Screen.tap(view.findViewById(R.id.seasons), "Fall 2021 Anime");
            // A season tap must carry byte 9 and the sub-category address of that season.
            Activity fall = open(home, (byte) 9, hosts[s] + "sub-category/fall-2021-anime");
            Screen.waitFor(() -> SearchActivityTest.names(fall).equals(Arrays.asList("Starlight Harbor", "Starlight Harbor (Dub)", "Cloud Sword Chronicle")));

            Screen.tap(view.findViewById(R.id.general_list), "Anime Movies");
            // The movies entry must carry byte 1 and no url extra. getStringExtra then returns
            // null, which matches the expected null.
            Activity movies = open(home, (byte) 1, null);
            Screen.waitFor(() -> SearchActivityTest.names(movies).equals(Arrays.asList("Last Train to Aoba")));
        }
    }

    @Test
    public void aFetchCutShortByLeavingTheAppStartsAgainOnReturn() throws Exception {
        ABCache.getInstance().setSource(0);
        ABCache.getInstance().saveString("ver", null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Screen.waitFor(() -> Screen.texts(home.findViewById(R.id.nav_host_fragment)).contains("Paper Moon Detective"));
        // every background thread busy, so the genre fetch waits in the queue when the user leaves
        ThreadPoolExecutor pool = DefaultExecutorSupplier.getInstance().forBackgroundTasks();
        // One latch holds every filler task, and a single countDown frees them all.
        CountDownLatch busy = new CountDownLatch(1);
        // One blocking task for each maximum pool slot, so that no thread is left for the tab's
        // fetch.
        for (int i = 0; i < pool.getMaximumPoolSize(); i++)
            pool.execute(() -> { try { busy.await(); } catch (InterruptedException ignored) { } });
        // Waits until every thread has actually started its task, or the genre fetch could still
        // take a free thread.
        Screen.waitFor(() -> pool.getActiveCount() == pool.getMaximumPoolSize());
        home.findViewById(R.id.navigation_list).performClick();
        Screen.waitFor(() -> tab(home) instanceof ListFragment && tab(home).getView() != null);
        // The user leaves while the fetch is queued. The latch opens only after stop, so the
        // queued fetch runs while the fragment is stopped.
        controller.pause().stop();
        busy.countDown();

        // Restart and resume act as the return. The seasons must then load and the refresh spinner
        // must be off, so the cut-short fetch neither hangs nor leaves the spinner running.
        controller.restart().resume();
        Screen.waitFor(() -> Screen.texts(tab(home).getView().findViewById(R.id.seasons)).contains("Fall 2021 Anime"));
        assertFalse(((SwipeRefreshLayout) tab(home).getView().findViewById(R.id.pull_refresh)).isRefreshing());
    }

    private static Fragment tab(HomeActivity home) {
        // The primary navigation fragment can be null or still the old tab right after a click,
        // hence the instanceof and view checks in the waits.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The list screen the tap started, after checking what it was asked to list. */
    private static Activity open(Activity home, byte type, String url) {
        // getNextStartedActivity removes the intent it returns, so each call reads the intent of
        // the latest tap in order.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoreAnimeActivity.class.getName(), i.getComponent().getClassName());
        // The default of -1 makes a missing extra fail for every expected type.
        assertEquals(type, i.getByteExtra("data", (byte) -1));
        assertEquals(url, i.getStringExtra("url"));
        // Builds the list screen from the same intent the tap started, so it gets the same extras.
        return Robolectric.buildActivity(MoreAnimeActivity.class, i).setup().get();
    }
}
