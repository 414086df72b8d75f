/*
 * Drives HomeActivity's home tab under Robolectric and checks it through the recycler inside the
 * pull-to-refresh layout. The tests check the section rows from top to bottom, what the see-more
 * button starts, how a pull rebuilds the rows, how often a new watching anime replaces the rows,
 * and the notice bar with its dialog. Each test marks the user as returning, stores its data,
 * builds a fresh activity and then polls the views with Screen.waitFor, because loading finishes
 * after setup returns. The helpers list, titles and section read only the recycler's attached
 * children, which the tall screen of the class config keeps all on screen.
 */
package com.galrotia.animeboya.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.HomeActivity;
import com.galrotia.animeboya.activities.MoreAnimeActivity;
import com.galrotia.animeboya.activities.Screen;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import standin.sites.NoticeSite;
import standin.sites.Sites;

/** The home tab as HomeActivity shows it, for a returning user, on the default source. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class HomeFragmentTest {

    /**
     * The Robolectric application: it opens the Room database and is the place where started
     * activities are read back from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test of the class, so the sites the home tab fetches from are up before
     * the first activity is built.
     */
    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Before
    public void returningUser() {
        // Runs before each test, ahead of the HomeActivity build in every test.
        Screen.returningUser();
    }

    @Test
    public void theSwitchedOnSectionsLoadUnderTheStoredOnesAndAPullLoadsThemAgain() throws Exception {
        // Stored before the activity is built, so the tab's first load already reads it.
        ABCache.getInstance().saveBool("chinese_sub", false);
        Anime watching = new Anime();
        watching.setName("Iron Garden");
        watching.setLink("https://www1.gogoanime.cm/category/iron-garden");
        watching.setLocalStatus(AnimeWatchStatus.WATCHING);
        // Room refuses queries on the main thread unless that is allowed, so the insert runs on a
        // pool thread. join blocks until the row is stored, before HomeActivity starts, so
        // Continue Watching can list it on the first load.
        CompletableFuture.runAsync(() -> AnimeRoomDatabase.getDatabase(app).animeDao().insertAnime(watching)).join();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The exact row order expected. equals also fails on an extra, missing or repeated row.
        List<String> sections = Arrays.asList("Continue Watching", "Popular", "Recent Releases (SUB)", "Recent Releases (DUB)", "Ongoing");
        // Waits on both the titles and Popular's content, because the row titles can be in place
        // before Popular's items arrive.
        Screen.waitFor(() -> titles(home).equals(sections) && Screen.texts(section(home, "Popular")).contains("Paper Moon Detective"));
        assertTrue(Screen.texts(section(home, "Continue Watching")).contains("Iron Garden"));

        // The Popular row's see-more button must start MoreAnimeActivity with byte extra data 5.
        // The default of 0 makes a missing extra fail as well.
        section(home, "Popular").findViewById(R.id.seemore_button).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreAnimeActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(5, more.getByteExtra("data", (byte) 0));

        // After the pull the test waits for Popular's content again, then compares the whole title
        // list, so a row that comes back twice or out of order fails.
        Screen.pull(home.findViewById(R.id.pull_refresh));
        Screen.waitFor(() -> Screen.texts(section(home, "Popular")).contains("Paper Moon Detective"));
        assertEquals(sections, titles(home));
    }

    @Test
    public void afterPullsASavedAnimeReplacesContinueWatchingOnce() throws Exception {
        ABCache.getInstance().saveBool("chinese_sub", false);
        // This anime has no link, unlike the one in the first test.
        save("Iron Garden");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screen.waitFor(() -> titles(home).contains("Continue Watching"));
        // Two pulls, each followed by a one-second wait, happen before the observer is attached,
        // so their own rebuilds are not counted.
        for (int pull = 0; pull < 2; pull++) {
            Screen.pull(home.findViewById(R.id.pull_refresh));
            long settled = System.currentTimeMillis() + 1000;
            Screen.waitFor(() -> System.currentTimeMillis() > settled);
        }
        // An array of one element, because the anonymous observer can only capture effectively
        // final locals.
        int[] replaced = {0};
        // onChanged fires on whole-list notifications of the outer adapter. Item-range
        // notifications go to other callbacks, which this observer leaves as no-ops.
        list(home).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                replaced[0]++;
            }
        });

        // The second watching anime reaches the database while the activity is already running.
        save("Paper Moon Detective");
        Screen.waitFor(() -> Screen.texts(section(home, "Continue Watching")).contains("Paper Moon Detective"));
        // A further second lets any late rebuild land before the count is read, so the assertion
        // proves exactly one replacement, not at least one.
        long settled = System.currentTimeMillis() + 1000;
        Screen.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, replaced[0]);
        assertEquals(Arrays.asList("Continue Watching", "Popular", "Recent Releases (SUB)", "Recent Releases (DUB)", "Ongoing"), titles(home));
    }

    /**
     * Stores a watching anime with only its name set. Like the inline insert, it runs off the main
     * thread and join waits for the write.
     */
    private void save(String name) {
        Anime anime = new Anime();
        anime.setName(name);
        anime.setLocalStatus(AnimeWatchStatus.WATCHING);
        CompletableFuture.runAsync(() -> AnimeRoomDatabase.getDatabase(app).animeDao().insertAnime(anime)).join();
    }

    @Test
    public void theNoticeBarOpensTheNoticeWhoseOpenButtonOpensItsLink() throws Exception {
        ABCache.getInstance().saveBool("noticeresult", true); // the start's fetch failed: the home tab fetches it again
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView notice = home.findViewById(R.id.notice_text);
        // The notice text stays hidden until the repeated fetch returns, so visibility is polled
        // before the text is read.
        Screen.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(NoticeSite.DESCRIPTION, notice.getText().toString());

        notice.performClick();
        // The dialog may not exist right after the click, so the wait needs a showing dialog whose
        // texts include the notice title.
        Screen.waitFor(() -> Screen.dialog() != null && Screen.texts(Screen.root(Screen.dialog())).contains(NoticeSite.TITLE));
        Screen.tap(Screen.root(Screen.dialog()), "OPEN");
        // OPEN must start an activity whose data string is the notice link. The dialog must still
        // be showing afterwards, because CLOSE is tapped on it next.
        assertEquals(NoticeSite.LINK, shadowOf(app).getNextStartedActivity().getDataString());
        Screen.tap(Screen.root(Screen.dialog()), "CLOSE");
        // After CLOSE no dialog may be left showing.
        assertEquals(null, Screen.dialog());
    }

    private static RecyclerView list(HomeActivity home) {
        // Searched from inside the pull-to-refresh layout, so only the recycler under that layout
        // is used.
        return home.findViewById(R.id.pull_refresh).findViewById(R.id.recycler);
    }

    /** The section titles, top to bottom. */
    private static List<String> titles(HomeActivity home) {
        // Counts only attached children, so a row scrolled off screen would be missing from the
        // result.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(home).getChildCount(); i++)
            titles.add(((TextView) list(home).getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        return titles;
    }

    /**
     * Returns the first attached row whose title matches exactly, so with a repeated title the
     * upper row wins.
     */
    private static View section(HomeActivity home, String title) {
        for (int i = 0; i < list(home).getChildCount(); i++)
            if (((TextView) list(home).getChildAt(i).findViewById(R.id.title_text)).getText().toString().equals(title))
                return list(home).getChildAt(i);
        // Fails with the titles that were found, so a missing row shows what the list held
        // instead.
        throw new AssertionError("no section " + title + " in " + titles(home));
    }
}
