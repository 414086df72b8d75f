/*
 * Drives the library list screen under Robolectric for list types 17, 18 and 22, each opened after
 * signing in the matching session, against the servers Sites starts once for the class. A test
 * opens the activity with its type, then calls tab to move the pager and wait for that tab's
 * resumed list, and names to read what the list's adapter holds. Between them the tests cover
 * paging by fling, the switch from grid to one column, the search started from a row's dialog, the
 * user id saved for type 18, and a log out that ends only the shown list's session.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.library.StandInLibraries.signIn;
import static com.galrotia.animeboya.library.StandInLibraries.tapInDialog;
import static com.galrotia.animeboya.library.StandInLibraries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.models.anime.Anime;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class LibraryListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Before
    public void grant() {
        // Granted before every test, ahead of any activity it builds.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private LibraryListActivity open(int lib) {
        // The type is put in as a byte because statuses and the activity read it with
        // getByteExtra, which gives its default for an int extra; setup() runs the activity
        // through resume, so its first fetch may already be under way when get() returns.
        return Robolectric.buildActivity(LibraryListActivity.class, new Intent(app, LibraryListActivity.class).putExtra("lib_type", (byte) lib)).setup().get();
    }

    /** The list of the tab, once shown (the pager makes a tab's fragment when it or a neighbour shows). */
    private static RecyclerView tab(LibraryListActivity activity, int index) throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(index);
        List<RecyclerView> lists = new ArrayList<>();
        // The pager can build the fragment after setCurrentItem returns, so the check is polled;
        // the list is cleared each round, or fragments matched in earlier rounds would pile up.
        waitFor(() -> {
            lists.clear();
            // Only a fragment that has a view, is resumed and has a list_type argument equal to
            // the status at index counts, which passes over neighbours the pager built next to it;
            // index 4 on type 22, for example, looks for "plantowatch".
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f.getView() != null && f.isResumed() && f.getArguments().getString("list_type").equals(statuses(activity).get(index)))
                    lists.add(f.getView().findViewById(R.id.recycler));
            return !lists.isEmpty();
        });
        return lists.get(0);
    }

    private static List<String> statuses(LibraryListActivity activity) {
        byte lib = activity.getIntent().getByteExtra("lib_type", (byte) 0);
        // Types 17 and 18 each have their own status keys, and every other type, 22 included,
        // falls to the last list; each list follows tab order, so index 0 is the first tab.
        return lib == 17 ? Arrays.asList("watching", "completed", "on_hold", "dropped", "plan_to_watch")
                : lib == 18 ? Arrays.asList("CURRENT", "COMPLETED", "PAUSED", "DROPPED", "PLANNING")
                : Arrays.asList("watching", "completed", "hold", "notinteresting", "plantowatch");
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's list, not the rows on screen, so entries paged in but not yet laid
        // out still count.
        for (Anime anime : ((BaseAdapter) list.getAdapter()).getList()) names.add(anime.getName());
        return names;
    }

    @Test
    public void theMenuShownTwiceHoldsEachItemOnce() throws Exception {
        signIn(app, "mal_session");
        // The menu is created once and prepared twice, so three items means the second prepare
        // added no copies.
        assertEquals(3, Screen.menuShownTwice(open(17)).size());
    }

    @Test
    public void malWatchingPagesToItsEndAndAnEntryIsSearchedInTheApp() throws Exception {
        signIn(app, "mal_session");
        LibraryListActivity activity = open(17);
        RecyclerView watching = tab(activity, 0);
        // The first page brings two entries; the fling then reaches the end of the list, which
        // asks for the next page and brings a third.
        waitFor(() -> names(watching).size() == 2);

        watching.fling(0, 8000);
        waitFor(() -> names(watching).size() == 3);
        assertEquals(Arrays.asList("Starlight Harbor", "Starlight Harbor (Dub)", "Cloud Sword Chronicle"), names(watching));
        // The score comes from the first entry's sync data.
        assertEquals(7, ((BaseAdapter) watching.getAdapter()).getList().get(0).getSyncData().getScore());

        shadowOf(activity).clickMenuItem(R.id.listview_menuitem);
        // The list menu item drops the grid to one column.
        assertEquals(1, ((GridLayoutManager) watching.getLayoutManager()).getSpanCount());
        // A row's holder exists only after layout, so it is waited for before the click.
        waitFor(() -> watching.findViewHolderForAdapterPosition(0) != null);
        watching.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's dialog offers Search, which starts SearchActivity with the row's name under
        // "data".
        tapInDialog("Search");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Starlight Harbor", search.getStringExtra("data"));
    }

    @Test
    public void aniListFetchesTheUserIdFirstThenPagesItsLists() throws Exception {
        signIn(app, "anilist_session");
        LibraryListActivity activity = open(18);
        RecyclerView current = tab(activity, 0);
        waitFor(() -> names(current).size() == 2);
        // By the time the first page shows, the user id has been fetched and saved under
        // anilist_user_id.
        assertEquals(5551234, SessionManager.getInstance(app).getUserId("anilist_user_id"));

        current.fling(0, 8000);
        waitFor(() -> names(current).size() == 3);
        assertEquals("Cloud Sword Chronicle", names(current).get(2));
        // Index 1 makes the pager resume the completed tab, which loads its own list.
        RecyclerView completed = tab(activity, 1);
        waitFor(() -> names(completed).contains("Iron Garden"));
    }

    @Test
    public void simklPlanningTabListsThePlannedShow() throws Exception {
        signIn(app, "simkl_session");
        LibraryListActivity activity = open(22);
        // Index 4 is the last tab, keyed "plantowatch" for type 22.
        RecyclerView planning = tab(activity, 4);
        waitFor(() -> names(planning).size() == 1);
        assertEquals("Last Train to Aoba", names(planning).get(0));
    }

    @Test
    public void logOutEndsOnlyTheSessionOfTheListShown() throws Exception {
        signIn(app, "anilist_session");
        signIn(app, "simkl_session");
        // Saved by hand so the test can see log out reset it to 0.
        SessionManager.getInstance(app).saveUserId("anilist_user_id", 5551234);
        LibraryListActivity activity = open(18);

        shadowOf(activity).clickMenuItem(R.id.log_out);
        // Log out asks first; only Confirm ends the session.
        tapInDialog("Confirm");

        assertTrue(activity.isFinishing());
        // The type 18 token and user id are gone, while the other signed-in session is left as it
        // was.
        assertFalse(SessionManager.getInstance(app).isTokenAvailable("anilist_session"));
        assertEquals(0, SessionManager.getInstance(app).getUserId("anilist_user_id"));
        assertTrue(SessionManager.getInstance(app).isTokenAvailable("simkl_session"));
    }
}
