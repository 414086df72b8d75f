/*
 * Drives HomeActivity's schedule tab. It opens the tab through the bottom navigation, waits for
 * its ViewPager of day tabs, and reads cards from the recycler of the day fragment that the pager
 * shows. Two system properties put the schedule site into a down or a broken mode, and
 * ScheduleSite.REQUESTS records the paths the site served. The schedules cache entry is preset and
 * read back to check when the tab fetches, what it stores, and when it keeps the old value. reset
 * and siteBackUp clear the properties on both sides of every test, and the sheet field holds the
 * open tab's view for the helpers.
 */
package com.galrotia.animeboya.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.HomeActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.activities.SearchActivity;
import com.galrotia.animeboya.adapters.TabsAdapter;
import com.galrotia.animeboya.models.anime.AnimeSchedule;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.galrotia.updatechecker.UpdateUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.sites.Catalog;
import standin.sites.ScheduleSite;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class ScheduleFragmentMainTest {

    /**
     * One cached day in the JSON shape the tab stores: a list of days, each with its cards. Here
     * that is Monday with one show.
     */
    private static final String STALE = "[{\"day\":\"Monday\",\"data\":[{\"image\":\"old.png\",\"slug\":\"old\",\"time\":\"01:00\",\"title\":\"Old Show\"}]}]";
    /**
     * The open tab's root view. openSchedule sets it, and the pull and card helpers read it, so
     * each test calls openSchedule first.
     */
    private View sheet;

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void reset() {
        // Both modes are cleared before and after each test, so a failed test leaves no mode set
        // for the next one.
        System.clearProperty("standin.schedule.down");
        System.clearProperty("standin.schedule.broken");
        // Emptied so that each test sees only the requests it caused, which the no-fetch check on
        // the cached schedule relies on.
        ScheduleSite.REQUESTS.clear();
        // Glide is torn down here so each test's cover requests reach the site, which the
        // cover-request wait depends on.
        Glide.tearDown(); // covers come from the site, not from an earlier test's memory cache
        // the changelog sheet of a first start stays shut
        ABCache.getInstance().saveString("ver", UpdateUtil.getVersionName(RuntimeEnvironment.getApplication()));
    }

    @After
    public void siteBackUp() {
        System.clearProperty("standin.schedule.down");
        System.clearProperty("standin.schedule.broken");
    }

    @Test
    public void theBottomNavigationOpensTodaysTabWithCardsThatSearchTheirTitle() {
        HomeActivity home = openSchedule();
        ViewPager pager = sheet.findViewById(R.id.view_pager);
        Screen.waitFor(() -> pager.getAdapter() != null);

        // Calendar numbers Sunday 1 through Saturday 7, while the tabs run Monday to Sunday.
        // Adding 5 mod 7 maps Monday (2) to (2+5)%7 = 0 and Sunday (1) to 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        TabLayout tabs = sheet.findViewById(R.id.tab_layout);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Monday", tabs.getTabAt(0).getText().toString());
        assertEquals("Sunday", tabs.getTabAt(6).getText().toString());
        assertEquals(today, tabs.getSelectedTabPosition());
        // The success toast plus seven stored days show that a fresh fetch ran and its result was
        // cached.
        assertTrue(ShadowToast.showedToast("Successfully loaded"));
        assertEquals(7, new Gson().fromJson(ABCache.getInstance().getString("schedules"), AnimeSchedule[].class).length);

        Catalog.Anime first = ScheduleSite.day(today)[0];
        View card = card(pager, 0);
        assertEquals(first.name, ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The subtitle must be the site's time for that day's first slot, prefixed with PDT.
        assertEquals("PDT " + ScheduleSite.time(today, 0), ((TextView) card.findViewById(R.id.subtitle)).getText().toString());
        // The cover loads asynchronously, so the test polls for the site to have served its upload
        // path.
        Screen.waitFor(() -> ScheduleSite.REQUESTS.contains("/uploads/" + first.cover()));

        while (shadowOf(home).getNextStartedActivity() != null) ;
        card.performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The card's click must start SearchActivity with the card's title as the data extra.
        assertEquals(first.name, search.getStringExtra("data"));
    }

    @Test
    public void theCachedScheduleShowsWithoutFetchingAndPullToRefreshRebuildsTheTabs() throws Exception {
        ABCache.getInstance().saveString("schedules", STALE);
        openSchedule();
        ViewPager pager = sheet.findViewById(R.id.view_pager);
        Screen.waitFor(() -> pager.getAdapter() != null);
        // A single tab, matching the one day in STALE, together with no request for the root path,
        // shows the cached schedule was shown without a fetch.
        assertEquals(1, ((TabLayout) sheet.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals("Old Show", ((TextView) card(pager, 0).findViewById(R.id.name)).getText().toString());
        assertFalse(ScheduleSite.REQUESTS.contains("/"));

        pullToRefresh();
        // The pull fetches the full week. The wait is for seven pages, after which the pager must
        // again be on today's tab.
        Screen.waitFor(() -> pager.getAdapter().getCount() == 7);

        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(today, pager.getCurrentItem());
        assertEquals(ScheduleSite.day(today)[0].name, ((TextView) card(pager, 0).findViewById(R.id.name)).getText().toString());
        assertTrue(ScheduleSite.REQUESTS.contains("/"));
    }

    @Test
    public void aFailingSiteShowsTheFailureToastAndStopsTheSpinner() {
        System.setProperty("standin.schedule.down", "true");
        openSchedule();
        Screen.waitFor(() -> ShadowToast.showedToast("Failed to load Schedules"));

        // After the failure the spinner must be stopped and the pager must have no adapter, since
        // nothing was cached to show.
        assertFalse(((SwipeRefreshLayout) sheet.findViewById(R.id.pull_refresh)).isRefreshing());
        assertNull(((ViewPager) sheet.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void aChangedPageIsNotCachedOverTheLastGoodSchedule() throws Exception {
        ABCache.getInstance().saveString("schedules", STALE);
        openSchedule();
        // The broken mode is set only after the tab has opened, so only the pull gets the changed
        // page.
        System.setProperty("standin.schedule.broken", "true");

        pullToRefresh();
        Screen.waitFor(() -> ShadowToast.showedToast("Failed to load Schedules"));

        // The failed pull must leave the stored JSON exactly as it was.
        assertEquals(STALE, ABCache.getInstance().getString("schedules"));
    }

    /** Starts the home screen and taps the schedule item of its bottom navigation. */
    private HomeActivity openSchedule() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_schedule).performClick();
        // The fragment and its view appear after the click, so the wait covers both before sheet
        // is set.
        Screen.waitFor(() -> schedule(home) != null && schedule(home).getView() != null);
        sheet = schedule(home).getView();
        return home;
    }

    private static ScheduleFragmentMain schedule(HomeActivity home) {
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Searches all child fragments of the nav host rather than its primary one, and returns
        // null until a ScheduleFragmentMain is there.
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (f instanceof ScheduleFragmentMain) return (ScheduleFragmentMain) f;
        return null;
    }

    /** The n-th card of the tab the pager shows. */
    private static View card(ViewPager pager, int n) {
        // The day fragment for the current page. The wait needs its recycler to hold more than n
        // children, so n counts from 0.
        Fragment day = ((TabsAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        Screen.waitFor(() -> day.getView() != null && ((RecyclerView) day.getView()).getChildCount() > n);
        return ((RecyclerView) day.getView()).getChildAt(n);
    }

    private void pullToRefresh() throws Exception {
        // Pulls the refresh layout of the view that openSchedule stored.
        Screen.pull(sheet.findViewById(R.id.pull_refresh));
    }
}
