/*
 * Opens the "see more" list activity for each list type on sources 0 and 3, and for lists kept
 * locally, and checks what it shows. Every test goes through more, which puts the type under
 * "data" as a byte and builds the activity; remote lists come from the Sites servers and are read
 * back with SearchActivityTest.names. Local lists come from the Room database, written and read
 * through onDb and onDbDo because Room rejects its queries on the main thread, and from
 * AniHistory. The source set on ABCache is shared across tests, so each looping test sets it at
 * the top of every round.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Executors;

import standin.sites.Sites;

/** The lists behind "see more" and the browse tab, on the GogoAnime sources (0 and 3) and from the database. */
@RunWith(RobolectricTestRunner.class)
public class MoreAnimeActivityTest {

    @BeforeClass
    public static void startSites() throws Exception {
        // Runs once for the class, before any test.
        Sites.start();
    }

    @Before
    public void setUp() {
        // Granted before every test, ahead of any activity it builds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void eachRemoteListShowsItsAnimeUnderItsTitle() throws Exception {
        // Each row gives a type, the action bar title it must show and a name its first page must
        // contain; the same table runs on both sources.
        Object[][] lists = {{5, "Popular Anime", "Starlight Harbor"}, {4, "New Season", "Starlight Harbor"}, {1, "Movies", "Last Train to Aoba"},
                {2, "Recent Release (SUB)", "Iron Garden"}, {3, "Recent Release (DUB)", "Starlight Harbor (Dub)"},
                {-99, "Chinese Anime (SUB)", "Cloud Sword Chronicle"}, {7, "Ongoing", "Cloud Sword Chronicle"}, {0, "AnimeList", "Cloud Sword Chronicle"}};
        for (int source : new int[]{0, 3}) {
            ABCache.getInstance().setSource(source);
            for (Object[] list : lists) {
                // list[0] is a boxed Integer, so it is unboxed to int before narrowing to byte;
                // -99 fits in a byte and stays -99.
                Activity more = more((byte) (int) list[0], null, null);
                // names reads only the rows laid out, so the expected name has to be on the first
                // screen.
                Screen.waitFor(() -> SearchActivityTest.names(more).contains(list[2]));
                assertEquals(list[1], ((AppCompatActivity) more).getSupportActionBar().getTitle());
            }
        }
    }

    @Test
    public void aListPagesOnToItsEndAndSwitchesBetweenGridAndList() throws Exception {
        for (int source : new int[]{0, 3}) {
            ABCache.getInstance().setSource(source);
            // Type 5 shows four rows, the first scroll brings six, and the second finds nothing
            // more, which the activity reports with the "Loading completed !" toast.
            Activity more = more((byte) 5, null, null);
            RecyclerView recycler = more.findViewById(R.id.recycler);
            Screen.waitFor(() -> recycler.getAdapter().getItemCount() == 4);
            // Reset so the toast waited for below can only come from this round's paging, not from
            // the previous source's.
            ShadowToast.reset();
            SearchActivityTest.scrollToEnd(more);
            Screen.waitFor(() -> recycler.getAdapter().getItemCount() == 6);
            // Lets the second page finish before the next scroll, so that scroll asks for the page
            // after it.
            SearchActivityTest.settle();
            SearchActivityTest.scrollToEnd(more);
            Screen.waitFor(() -> "Loading completed !".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(SearchActivityTest.names(more).contains("Last Train to Aoba"));

            // Three columns by default, one after the list item, three again after the grid item;
            // the count stays six, so switching keeps the loaded rows.
            assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            shadowOf(more).clickMenuItem(R.id.listview_menuitem);
            assertEquals(1, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            shadowOf(more).clickMenuItem(R.id.gridview_menuitem);
            assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(6, recycler.getAdapter().getItemCount());
        }
    }

    @Test
    public void aLetterOfTheFilterSheetListsTheAnimeOfThatLetter() throws Exception {
        for (int source : new int[]{0, 3}) {
            ABCache.getInstance().setSource(source);
            Activity all = more((byte) 0, null, null);
            // Type 0 first lists four names.
            Screen.waitFor(() -> SearchActivityTest.names(all).size() == 4);
            // The fab opens the bottom sheet tagged animelistfilter; sheet waits until it shows
            // "C".
            all.findViewById(R.id.fab).performClick();
            Screen.tap(sheet(all, "animelistfilter", "C"), "C");
            // Picking C leaves only the one name starting with that letter.
            Screen.waitFor(() -> SearchActivityTest.names(all).equals(Arrays.asList("Cloud Sword Chronicle")));
        }
    }

    @Test
    public void theMenuShownTwiceHoldsEachItemOnce() {
        // Type 14 is the history list; three items after two prepares means none were added twice.
        assertEquals(3, Screen.menuShownTwice(more((byte) 14, null, null)).size());
    }

    @Test
    public void aLocalListShowsWhatIsStoredAndClearAllEmptiesIt() throws Exception {
        AnimeDao dao = AnimeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).animeDao();
        // Written on a background thread through onDbDo: one entry PAUSED, one PAUSED_FAV.
        onDbDo(() -> dao.insertAnime(anime("Iron Garden", AnimeWatchStatus.PAUSED)));
        onDbDo(() -> dao.insertAnime(anime("Paper Moon Detective", AnimeWatchStatus.PAUSED_FAV)));
        // Type 15 lists both, under the title "Paused".
        Activity paused = more((byte) 15, null, null);
        Screen.waitFor(() -> SearchActivityTest.names(paused).size() == 2);
        assertEquals("Paused", ((AppCompatActivity) paused).getSupportActionBar().getTitle());

        // The fab asks in a dialog; OK clears the list.
        paused.findViewById(R.id.fab).performClick();
        Screen.tap(Screen.root(Screen.dialog()), "OK");
        Screen.waitFor(() -> SearchActivityTest.names(paused).isEmpty());
        // The plain paused entry is deleted from the database; this is waited for because the
        // delete runs in the background.
        Screen.waitFor(() -> onDb(() -> dao._getAnime("Iron Garden")) == null);
        // The paused favourite stays stored, now with status FAVOURITES, so clearing drops only
        // the paused part.
        assertEquals(AnimeWatchStatus.FAVOURITES, onDb(() -> dao._getAnime("Paper Moon Detective")).getLocalStatus());

        // Cleared first so the one entry registered next is all the history holds.
        new AniHistory(ABCache.getInstance()).clear();
        new AniHistory(ABCache.getInstance()).register(anime("Last Train to Aoba", AnimeWatchStatus.NONE));
        Activity history = more((byte) 14, null, null);
        Screen.waitFor(() -> SearchActivityTest.names(history).equals(Arrays.asList("Last Train to Aoba")));
        history.findViewById(R.id.fab).performClick();
        Screen.tap(Screen.root(Screen.dialog()), "OK");
        // The stored history is empty right after OK, while the screen catches up later: no rows,
        // and the fab no longer visible.
        assertTrue(new AniHistory(ABCache.getInstance()).get().isEmpty());
        Screen.waitFor(() -> SearchActivityTest.names(history).isEmpty() && history.findViewById(R.id.fab).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aPickBeyondTheLoadedFiltersShowsAnErrorInsteadOfLoading() {
        ((MoreAnimeActivity) more((byte) 14, null, null)).onItemClick(0);

        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFilterFetchThatGaveNoListShowsAnError() {
        ((MoreAnimeActivity) more((byte) 14, null, null)).onCompleted(null);

        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    static Activity more(byte type, String url, String name) {
        // Every test here passes null for url and genre_name.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreAnimeActivity.class).putExtra("data", type).putExtra("url", url).putExtra("genre_name", name);
        return Robolectric.buildActivity(MoreAnimeActivity.class, i).setup().get();
    }

    /** The root of the bottom sheet under that tag, once it shows the entry. */
    static View sheet(Activity a, String tag, String entry) throws Exception {
        // The sheet appears after a fragment transaction and its entries after loading, so
        // fragment, dialog and entry are all waited for together.
        Screen.waitFor(() -> {
            DialogFragment f = (DialogFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && Screen.texts(Screen.root(f.getDialog())).contains(entry);
        });
        // Looked up again, as the wait gives back no value.
        return Screen.root(((DialogFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog());
    }

    static Anime anime(String name, AnimeWatchStatus status) {
        Anime anime = new Anime();
        anime.setName(name);
        // The link ends in the name lowercased with spaces turned into hyphens: "Iron Garden"
        // gives "category/iron-garden".
        anime.setLink("https://www1.gogoanime.cm/category/" + name.toLowerCase().replace(' ', '-'));
        anime.setLocalStatus(status);
        return anime;
    }

    /** Runs a database call off the main thread, as Room wants, and gives its result. */
    static <T> T onDb(java.util.concurrent.Callable<T> call) {
        try {
            // A new single-thread executor runs each call; get() blocks the test thread until it
            // ends.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            // Any failure, including one thrown inside the call, becomes an AssertionError
            // carrying it as the cause, so the test fails.
            throw new AssertionError(e);
        }
    }

    static void onDbDo(Runnable call) {
        // Wraps the Runnable as a Callable that returns null.
        onDb(() -> {
            call.run();
            return null;
        });
    }
}
