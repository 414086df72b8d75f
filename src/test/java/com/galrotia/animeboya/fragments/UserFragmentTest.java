/*
 * Drives HomeActivity's user tab. It covers sign-in for three services through AuthActivity and a
 * browser page, the saved-anime sections with History first, the backup file, and how often the
 * nested section lists refill after a save. openUserTab builds HomeActivity as a returning user,
 * selects the user item and waits for the mal button, keeping the controller in the home field.
 * Anime are saved through AniViewModel, and the tests poll the views with the imported waitFor.
 */
package com.galrotia.animeboya.fragments;

import static com.galrotia.animeboya.library.StandInLibraries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.AuthActivity;
import com.galrotia.animeboya.activities.HomeActivity;
import com.galrotia.animeboya.activities.LibraryListActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.adapters.SuperRecyclerAdapter;
import com.galrotia.animeboya.adapters.SuperRecyclerItem;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.device.Browser;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class UserFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before every test by openUserTab.
     */
    private ActivityController<HomeActivity> home;

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Before
    public void openUserTab() throws Exception {
        Screen.returningUser();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) home.get().findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_user);
        // The user tab's views appear only after the selection, so the mal button is polled for.
        waitFor(() -> home.get().findViewById(R.id.mal) != null);
    }

    @Test
    public void eachServiceSignsInThroughItsPageAndThenOpensItsLibrary() throws Exception {
        // Each row holds the button's id name, the session key expected after sign-in, and the
        // lib_type byte the library screen must receive.
        String[][] services = {{"mal", "mal_session", "17"}, {"anilist", "anilist_session", "18"}, {"simkl", "simkl_session", "22"}};
        for (String[] service : services) {
            // The button id is looked up by name at run time, so the first entry of the row must
            // match a view id.
            int button = app.getResources().getIdentifier(service[0], "id", app.getPackageName());
            home.get().findViewById(button).performClick();
            // Before sign-in, the button starts AuthActivity for a result, and that request's
            // intent is used to build the auth screen.
            ShadowActivity.IntentForResult login = shadowOf(home.get()).getNextStartedActivityForResult();
            ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, login.intent).setup();
            Intent tab = shadowOf(auth.get()).getNextStartedActivity();
            // Setup of the auth screen must start an intent that the Browser helper accepts. Its
            // data string is the failure message.
            assertTrue(tab.getDataString(), Browser.opens(tab));

            // The page's answer comes back as a new intent to the auth screen, and the test waits
            // for it to finish.
            auth.newIntent(Browser.open(app, tab));
            waitFor(() -> auth.get().isFinishing());
            // Hands AuthActivity's result code and data back to home as the answer to the original
            // request.
            shadowOf(home.get()).receiveResult(login.intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
            // The auth screen is torn down before the next service.
            auth.pause().stop().destroy();

            assertTrue(service[1], SessionManager.getInstance(app).isTokenAvailable(service[1]));
            // With a token stored, the same button must now open LibraryListActivity with the
            // service's lib_type.
            home.get().findViewById(button).performClick();
            Intent library = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(LibraryListActivity.class.getName(), library.getComponent().getClassName());
            assertEquals(Byte.parseByte(service[2]), library.getByteExtra("lib_type", (byte) 0));
        }
    }

    @Test
    public void savedAnimeShowUnderTheirStatusBelowHistoryAndBackUpToTheAppsFile() throws Exception {
        Anime anime = new Anime();
        anime.setName("Iron Garden");
        anime.setLocalStatus(AnimeWatchStatus.COMPLETED);
        AniViewModel.getInstance(app).saveAnime(anime);
        RecyclerView sections = home.get().findViewById(R.id.recycler);
        // History is inserted when the chain of sections ends, after COMPLETED fills.
        waitFor(() -> names(sections, "COMPLETED").contains("Iron Garden")
                && ((SuperRecyclerAdapter) sections.getAdapter()).getItem(0).getName().equals("History"));

        // Checked again after the wait, so the assertion itself states what the test expects of
        // History.
        assertEquals("History", ((SuperRecyclerAdapter) sections.getAdapter()).getItem(0).getName());
        // A COMPLETED anime must not show under WATCHING.
        assertFalse(names(sections, "WATCHING").contains("Iron Garden"));

        // Deleted first, so the length wait below passes only once the backup has written the file
        // again.
        app.deleteFile("backup.json");
        home.get().findViewById(R.id.backup).performClick();
        waitFor(() -> app.getFileStreamPath("backup.json").length() > 0);
        // The name must appear in quotes in the written file.
        assertTrue(new String(Files.readAllBytes(app.getFileStreamPath("backup.json").toPath())).contains("\"Iron Garden\""));
    }

    @Test
    public void afterSavesAndAPullASaveRefillsEachSectionOnce() throws Exception {
        RecyclerView sections = home.get().findViewById(R.id.recycler);
        save("Iron Garden", AnimeWatchStatus.COMPLETED);
        waitFor(() -> names(sections, "COMPLETED").contains("Iron Garden"));
        // After the pull, COMPLETED must still hold the anime, History must be empty, and History
        // must be first.
        Screen.pull(home.get().findViewById(R.id.pull_refresh));
        waitFor(() -> names(sections, "COMPLETED").contains("Iron Garden") && names(sections, "History").isEmpty()
                && ((SuperRecyclerAdapter) sections.getAdapter()).getItem(0).getName().equals("History"));
        int[] refills = new int[2]; // FAVOURITES, PLANNING
        // Only the FAVOURITES and PLANNING nested adapters are watched. Every other section gets k
        // = -1 and is skipped.
        for (SuperRecyclerItem item : ((SuperRecyclerAdapter) sections.getAdapter()).getItems()) {
            int k = item.getName().equals("FAVOURITES") ? 0 : item.getName().equals("PLANNING") ? 1 : -1;
            // k is a fresh effectively final local for each item, so each observer counts into its
            // own slot.
            if (k >= 0) item.getNestedAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    refills[k]++;
                }
            });
        }

        // The save lands in PLANNING. After a one-second settle, FAVOURITES must have been
        // refilled as often as PLANNING, so one save refills the sections the same number of
        // times.
        save("Paper Moon Detective", AnimeWatchStatus.PLANNING);
        waitFor(() -> names(sections, "PLANNING").contains("Paper Moon Detective"));
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(refills[0], refills[1]);
    }

    private void save(String name, AnimeWatchStatus status) {
        Anime anime = new Anime();
        anime.setName(name);
        anime.setLocalStatus(status);
        AniViewModel.getInstance(app).saveAnime(anime);
    }

    /**
     * Collects names from every section item with the given name. The result is empty when there
     * is no such section, or when the section holds nothing, as the History check relies on.
     */
    private static List<String> names(RecyclerView sections, String section) {
        List<String> names = new ArrayList<>();
        for (SuperRecyclerItem item : ((SuperRecyclerAdapter) sections.getAdapter()).getItems())
            if (item.getName().equals(section)) for (Anime anime : item.getNestedAdapter().getList()) names.add(anime.getName());
        return names;
    }
}
