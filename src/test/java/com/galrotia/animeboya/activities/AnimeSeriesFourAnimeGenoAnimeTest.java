/*
 * Drives the app's search, list, anime and home screens under Robolectric for sources 1, 2 and 4.
 * Each test picks its source by writing the source id to ABCache before a screen starts. Each step
 * starts an activity, acts on its views and waits through Screen until the expected text shows. An
 * activity the app starts is picked up with next(), which checks its class and builds it from the
 * recorded intent. The sites are started once for the class, and storage permission is granted
 * before each test.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.scrapers.anime.URLHelper;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import standin.sites.Catalog;
import standin.sites.Sites;

/**
 * Browsing, searching and anime details on sources 1 (AnimeSeries), 2 (FourAnime) and 4 (GenoAnime),
 * through the app's screens against the stand-in sites; the screens' shared rules are tested with the
 * other sources.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimeSeriesFourAnimeGenoAnimeTest {

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void grantStorage() {
        // Granted before every test, because Robolectric gives each test a fresh application with
        // no granted permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void animeSeriesSearchOpensTheAnimeWithItsTypeAndEpisodesInOrder() throws Exception {
        // Set before the activity is built so the screen starts on that source.
        ABCache.getInstance().setSource(1);
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("harbor");
        search.findViewById(R.id.search_button).performClick();
        // The search for "harbor" should list both the dubbed entry and the plain one.
        waitFor(search, "Starlight Harbor (Dub)");
        assertTrue(texts(search).contains("Starlight Harbor"));

        tap(search, "Starlight Harbor (Dub)");
        Activity anime = next(_AnimeActivity.class);
        waitFor(anime, "EPISODES");
        // The subtitle ends with the anime's type; the episode list sits behind the EPISODES tab.
        assertTrue(shown(anime, R.id.sub_title).endsWith("TV Series"));
        tap(anime, "EPISODES");
        waitFor(anime, "DUB Episode 1");
        assertEquals("DUB Episode 1", shown(anime, R.id.episode_name));
    }

    @Test
    public void animeSeriesAllAnimePagesOnAndItsLetterFilterListsThatLetter() throws Exception {
        ABCache.getInstance().setSource(1);
        // With data 0 the screen lists all anime. Its first page lacks "Starlight Harbor", which
        // arrives only after scrolling loads the next page.
        Activity list = more((byte) 0);
        waitFor(list, "Paper Moon Detective");
        assertFalse(texts(list).contains("Starlight Harbor"));
        scrollToEnd(list);
        waitFor(list, "Starlight Harbor (Dub)");

        list.findViewById(R.id.fab).performClick();
        // The filter sheet is found by its "animelistfilter" tag once it shows the "C" entry;
        // tapping that entry narrows the list to one anime.
        Screen.tap(sheet(list, "animelistfilter", "C"), "C");
        waitFor(list, "Cloud Sword Chronicle");
        assertEquals(Arrays.asList("Cloud Sword Chronicle"), names(list));
    }

    @Test
    public void animeSeriesListFilterEntryListsTheAnimeOfItsLetter() throws Exception {
        // Entry 3 of the filter list is the letter C. A scraper built from its type and url is
        // asked directly for page 1, with no screen involved.
        Genre c = new AnimeSeries().getAnimeListFilter().get(3);
        assertEquals("C", c.getName());
        List<Anime> found = new AnimeSeries(null, c.getType(), c.getUrl()).start(1);
        assertEquals(1, found.size());
        // The name is trimmed before comparing, so whitespace around the scraped text does not
        // matter.
        assertEquals("Cloud Sword Chronicle", found.get(0).getName().trim());
    }

    @Test
    public void fourAnimeSearchFindsOnOnePageAndOpensTheAnime() throws Exception {
        ABCache.getInstance().setSource(2);
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("sword");
        search.findViewById(R.id.search_button).performClick();
        waitFor(search, "Cloud Sword Chronicle");
        // The results fit one page, so scrolling to the end should give the "Loaded" toast rather
        // than another page.
        scrollToEnd(search);
        assertEquals("Loaded", ShadowToast.getTextOfLatestToast());

        tap(search, "Cloud Sword Chronicle");
        Activity anime = next(_AnimeActivity.class);
        waitFor(anime, "EPISODES");
        assertTrue(shown(anime, R.id.sub_title).endsWith("ONA"));
        tap(anime, "EPISODES");
        // Episodes on this source show as bare numbers, so the wait is for "1"; there are 20 in
        // all.
        waitFor(anime, "1");
        assertEquals(20, ((RecyclerView) anime.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void fourAnimeRecentListOpensTheAnimeOfAnEpisodeAndOffersNoFilters() throws Exception {
        ABCache.getInstance().setSource(2);
        // With data 2 the screen lists recent episodes; tapping one must open the anime it belongs
        // to, titled with its full name.
        Activity recent = more((byte) 2);
        waitFor(recent, "Starlight Harbor (Dub)");
        tap(recent, "Starlight Harbor (Dub)");
        Activity anime = next(_AnimeActivity.class);
        waitFor(anime, "EPISODES");
        assertEquals("Starlight Harbor (Dub)", shown(anime, R.id.title));

        Activity all = more((byte) 0);
        // On this source the all-anime list has no filters, so the filter button only shows a "Not
        // supported" toast.
        all.findViewById(R.id.fab).performClick();
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genoAnimeSearchPostsTheKeywordAndOpensTheAnime() throws Exception {
        ABCache.getInstance().setSource(4);
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("paper moon");
        search.findViewById(R.id.search_button).performClick();
        waitFor(search, "Paper Moon Detective");

        tap(search, "Paper Moon Detective");
        Activity anime = next(_AnimeActivity.class);
        waitFor(anime, "EPISODES");
        // On this source the subtitle carries the anime's status, and the episode list holds 13
        // entries.
        assertTrue(shown(anime, R.id.sub_title).contains("Completed"));
        tap(anime, "EPISODES");
        waitFor(anime, "Episode 1");
        assertEquals(13, ((RecyclerView) anime.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void genoAnimeSortFilterReordersTheWholeList() throws Exception {
        ABCache.getInstance().setSource(4);
        Activity list = more((byte) 0);
        waitFor(list, "Cloud Sword Chronicle");
        assertEquals("Cloud Sword Chronicle", names(list).get(0));

        list.findViewById(R.id.fab).performClick();
        // Choosing "Top Rated" reloads the whole list in the new order, which the full list of
        // names below checks.
        Screen.tap(sheet(list, "animelistfilter", "Top Rated"), "Top Rated");
        waitFor(list, "Starlight Harbor");
        assertEquals(Arrays.asList("Starlight Harbor", "Starlight Harbor (Dub)", "Iron Garden", "Paper Moon Detective"), names(list));
    }

    @Test
    public void eachSourcesHomeShowsARandomPickAndItsBrowseTabSortsGenresFromSeasonsAndOpensThem() throws Exception {
        // Stored before any home screen is built, so each of them starts with the flag already
        // set.
        ABCache.getInstance().saveBool("picked", true);
        View tab = browseTab(home(1));
        // Source 1's genres come in alphabetical order, and it offers no seasons.
        assertEquals(Arrays.asList("Action", "Adventure", "Comedy", "Drama", "Fantasy", "Mecha", "Mystery", "Romance", "Slice of Life"), Screen.texts(tab.findViewById(R.id.genres)));
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.seasons)).getChildCount());
        Screen.tap(tab, "Romance");
        Activity romance = next(MoreAnimeActivity.class);
        waitFor(romance, "Last Train to Aoba");
        assertEquals(Arrays.asList("Last Train to Aoba"), names(romance));

        Activity home = home(2);
        // Waits until the home title is an anime found in the catalog, so the random pick has
        // loaded, before opening the browse tab.
        Screen.waitFor(() -> showsACatalogAnime(home));
        tab = browseTab(home);
        // Source 2's seasons are sorted by name, not by date: Fall comes before Spring and Summer,
        // and Winter comes last.
        assertEquals(Arrays.asList("Fall 2021", "Spring 2020", "Summer 2021", "Winter 2019"), Screen.texts(tab.findViewById(R.id.seasons)));
        assertTrue(Screen.texts(tab.findViewById(R.id.genres)).contains("Mecha"));
        Screen.tap(tab, "Spring 2020");
        Activity spring = next(MoreAnimeActivity.class);
        waitFor(spring, "Iron Garden");
        assertEquals(Arrays.asList("Iron Garden"), names(spring));

        Activity genoHome = home(4);
        Screen.waitFor(() -> showsACatalogAnime(genoHome));
        tab = browseTab(genoHome);
        // Source 4 fills the seasons row with subbed, dubbed and movie categories instead of
        // seasons.
        assertEquals(Arrays.asList("Subbed", "Dubbed", "Movie"), Screen.texts(tab.findViewById(R.id.seasons)));
        assertTrue(Screen.texts(tab.findViewById(R.id.genres)).contains("Mecha"));
        Screen.tap(tab, "Dubbed");
        Activity dubbed = next(MoreAnimeActivity.class);
        waitFor(dubbed, "Starlight Harbor (Dub)");
        assertEquals(Arrays.asList("Starlight Harbor (Dub)"), names(dubbed));
    }

    @Test
    public void genoAnimeOffersToSearchForAnAnimeOfAnotherSite() throws Exception {
        ABCache.getInstance().setSource(4);
        // An anime whose link points to a site other than the active source.
        Anime elsewhere = new Anime();
        elsewhere.setName("Iron Garden");
        elsewhere.setLink("https://www1.gogoanime.cm/category/iron-garden");
        // Made active before the anime screen is built; that screen then asks whether to search
        // for the anime on the current source.
        BaseActivity.setActiveAnime(elsewhere);
        Activity anime = Robolectric.buildActivity(_AnimeActivity.class).setup().get();
        View ask = Screen.root(Screen.dialog());
        assertTrue(Screen.texts(ask).contains("Search anime ?"));

        Screen.tap(ask, "Search");
        // Choosing Search closes the anime screen and opens a search that finds the anime by its
        // name.
        assertTrue(anime.isFinishing());
        Activity search = next(SearchActivity.class);
        Screen.waitFor(() -> !names(search).isEmpty());
        assertEquals(Arrays.asList("Iron Garden"), names(search));
    }

    // --- what a user does and sees (Screen reads the screen and waits)

    private static Activity home(int source) {
        ABCache.getInstance().setSource(source);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The home's browse tab, once its genres came. */
    private static View browseTab(Activity home) throws InterruptedException {
        home.findViewById(R.id.navigation_list).performClick();
        // Idling the main looper lets the navigation switch fragments before the tab's view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The browse tab is the first child fragment of the navigation host.
        View tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0).getView();
        Screen.waitFor(() -> ((RecyclerView) tab.findViewById(R.id.genres)).getChildCount() > 0);
        return tab;
    }

    private static boolean showsACatalogAnime(Activity home) {
        // The shown title is turned into a slug and looked up in the catalog; a null result means
        // the screen still shows something else.
        return Catalog.bySlug(URLHelper.toSlug(shown(home, R.id.title))) != null;
    }

    private static Activity more(byte type) {
        // The byte under "data" selects which list the screen shows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreAnimeActivity.class).putExtra("data", type);
        return Robolectric.buildActivity(MoreAnimeActivity.class, i).setup().get();
    }

    private static Activity next(Class<? extends Activity> type) {
        // Takes the next intent the app started. Checking its class first makes a wrong screen
        // fail here rather than later.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static List<String> texts(Activity a) {
        return Screen.texts(root(a));
    }

    private static void tap(Activity a, String text) {
        Screen.tap(root(a), text);
    }

    private static void waitFor(Activity a, String text) throws InterruptedException {
        // Waits until the text is among those shown anywhere in the activity's window.
        Screen.waitFor(() -> texts(a).contains(text));
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Names of the anime in the list, as shown. */
    private static List<String> names(Activity a) {
        // Only rows currently laid out in the RecyclerView are read, not every item of its
        // adapter.
        RecyclerView list = a.findViewById(R.id.recycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return out;
    }

    /** A fling to the end of the list; the list asks for more when it comes to rest there. */
    private static void scrollToEnd(Activity a) throws InterruptedException {
        ((RecyclerView) a.findViewById(R.id.recycler)).smoothScrollBy(0, 10_000);
        // Ten 100 ms steps of the main looper, one second in all, let the smooth scroll settle and
        // any load it starts run.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The bottom sheet under that tag, once it shows the given entry. */
    private static View sheet(Activity a, String tag, String entry) throws InterruptedException {
        Supplier<DialogFragment> sheet = () -> (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        // The sheet's dialog appears only after its fragment is added, so the wait checks the
        // fragment, then its dialog, then the entry.
        Screen.waitFor(() -> sheet.get() != null && sheet.get().getDialog() != null && Screen.texts(Screen.root(sheet.get().getDialog())).contains(entry));
        return Screen.root(sheet.get().getDialog());
    }
}
