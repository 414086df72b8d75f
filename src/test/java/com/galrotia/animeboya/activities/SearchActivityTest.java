/*
 * Searches by keyword on sources 0 and 3, checking results page by page, the end-of-list toast,
 * the row tap that opens the anime, and that a keyword under three letters is not searched.
 * settle, scrollToEnd and names are shared with MoreAnimeActivityTest, which pages its lists the
 * same way.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.utils.storage.ABCache;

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

import standin.sites.Sites;

/** Search on the GogoAnime sources (0 and 3) against the stand-in sites, which give one result a page. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aKeywordListsItsMatchesPageByPageAndATapOpensTheAnime() throws Exception {
        for (int source : new int[]{0, 3}) {
            ABCache.getInstance().setSource(source);
            Activity search = search("star");
            // The first page of "star" holds one result.
            Screen.waitFor(() -> names(search).equals(Arrays.asList("Starlight Harbor")));

            // Reset so the end-of-list toast waited for comes from this round.
            ShadowToast.reset();
            scrollToEnd(search);
            Screen.waitFor(() -> names(search).size() == 2);
            // Lets the second page land before the next scroll asks for a third.
            settle();
            scrollToEnd(search);
            Screen.waitFor(() -> "Loading completed !".equals(ShadowToast.getTextOfLatestToast()));

            Screen.tap(search.findViewById(R.id.recycler), "Starlight Harbor (Dub)");
            assertEquals(_AnimeActivity.class.getName(), Screen.started());
            assertEquals("Starlight Harbor (Dub)", ABCache.getInstance().getActiveAnime().getName());
            assertTrue(ABCache.getInstance().getActiveAnime().getLink().endsWith("/category/starlight-harbor-dub"));
            // started() only peeks, so the intent is cleared here, or the second source's check
            // would read the first source's.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    @Test
    public void aKeywordOfFewerThanThreeLettersIsNotSearched() throws Exception {
        ABCache.getInstance().setSource(0);
        Activity search = search("iron");
        Screen.waitFor(() -> names(search).equals(Arrays.asList("Iron Garden")));

        ((EditText) search.findViewById(R.id.search_input)).setText("st");
        // A two-letter keyword is dropped, so the list keeps the earlier result.
        search.findViewById(R.id.search_button).performClick();
        settle();
        assertEquals(Arrays.asList("Iron Garden"), names(search));
        scrollToEnd(search); // the next page is still the accepted keyword's
        settle();
        // Still only Iron Garden after the scroll: no results for "st" were added.
        assertEquals(Arrays.asList("Iron Garden"), names(search));
    }

    private static Activity search(String keyword) {
        // The activity is set up, the keyword typed and the button clicked; the results are not
        // waited for.
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        return search;
    }

    /** Lets the main looper and the background fetches run for a second. */
    static void settle() throws InterruptedException {
        // The condition depends only on time; each waitFor round moves the looper clock 100 ms and
        // sleeps 50 ms, so a second holds many rounds.
        long end = System.currentTimeMillis() + 1000;
        Screen.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A fling at the end of the list, which the list answers by asking for the next page. */
    static void scrollToEnd(Activity a) {
        ((RecyclerView) a.findViewById(R.id.recycler)).smoothScrollBy(0, 10_000);
    }

    /** The names the list shows, top to bottom. */
    public static List<String> names(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler);
        List<String> out = new ArrayList<>();
        // Reads each laid-out row's name view, so rows scrolled off or not yet laid out are not
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return out;
    }
}
