/*
 * Robolectric tests of HomeActivity with the sites started once per class and Screen.returningUser
 * run before each test. They cover the source sheet and the random showcase, the toolbar menu, the
 * changelog after an update, the storage notice with its permission request and folder picker,
 * which activity owns the notice after returning from settings, and cancelling the picker. State
 * shared with the activity lives in the ABCache singleton, whose source and "ver", "picked" and
 * "pickedDir" keys the tests set or read.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.activities.Screen.dialog;
import static com.galrotia.animeboya.activities.Screen.root;
import static com.galrotia.animeboya.activities.Screen.tap;
import static com.galrotia.animeboya.activities.Screen.texts;
import static com.galrotia.animeboya.activities.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.galrotia.updatechecker.UpdateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import standin.device.DocumentPicker;
import standin.sites.Catalog;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ABCache cache = ABCache.getInstance();

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Before
    public void returningUser() {
        // Every test starts from this state; tests that need a first-run notice then clear or
        // reset single cache keys.
        Screen.returningUser();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The read runs on a common-pool thread and is joined, keeping it off the test's main thread;
     * the status of the first anime with that name is returned, or null when none is saved.
     */
    private static AnimeWatchStatus savedStatus(String name) {
        return CompletableFuture.supplyAsync(() -> AniViewModel.getInstance(RuntimeEnvironment.getApplication())._getAllAnime()).join()
                .stream().filter(a -> name.equals(a.getName())).map(Anime::getLocalStatus).findFirst().orElse(null);
    }

    @Test
    public void theSourceSheetSwitchesTheSourceAndTheShowcaseOffersARandomAnimeToListAndPlay() throws Exception {
        HomeActivity home = home();
        View random = home.findViewById(R.id.random_btn);
        // The random button is enabled once the showcase has loaded, so only then is its title
        // read.
        waitFor(random::isEnabled);
        assertNotNull(showcased(home)); // GogoAnime, source 0: any page of its full list
        home.findViewById(R.id.source_btn).performClick();
        waitFor(() -> dialog() != null);
        assertTrue(texts(root(dialog())).contains("Select Source"));
        tap(root(dialog()), "FourAnime");
        // Picking "FourAnime" in the sheet stores source 2 in the cache.
        assertEquals(2, cache.getSource());

        waitFor(random::isEnabled);
        Catalog.Anime shown = showcased(home);
        String name = shown.name;
        // The subtitle must contain the catalog status, and the genre texts, trimmed and without
        // blanks, must equal the catalog genres in order.
        assertTrue(((TextView) home.findViewById(R.id.sub_title)).getText().toString().contains(shown.status));
        assertEquals(shown.genres, texts(home.findViewById(R.id.genres)).stream().map(String::trim).filter(g -> !g.isEmpty()).collect(Collectors.toList()));

        home.findViewById(R.id.add_to_list).performClick();
        waitFor(() -> dialog() != null);
        tap(root(dialog()), "Watching");
        // The chosen status is saved asynchronously, so the saved anime is polled until it reads
        // WATCHING.
        waitFor(() -> savedStatus(name) == AnimeWatchStatus.WATCHING);

        home.findViewById(R.id.play).performClick();
        // Play starts _AnimeActivity and makes the showcased anime the active one.
        assertEquals(_AnimeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, BaseActivity.getActiveAnime().getName());
    }

    /** The catalog anime the showcase shows; fails if it shows none. */
    private static Catalog.Anime showcased(HomeActivity home) {
        // The catalog entry is found by exact match on the shown title.
        String name = ((TextView) home.findViewById(R.id.title)).getText().toString();
        return Catalog.ANIME.stream().filter(a -> a.name.equals(name)).findFirst().orElseThrow(() -> new AssertionError("showcase title: " + name));
    }

    @Test
    public void theToolbarMenuOpensSearchAndDownloadsAndExits() {
        HomeActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The exit item must be in the toolbar menu; search and downloads each start their
        // activity, while exit shows a toast and finishes home.
        assertNotNull(toolbar.getMenu().findItem(R.id.navigation_exit));
        shadowOf(home).clickMenuItem(R.id.search_menuitem);
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.download_menuitem);
        assertEquals(DownloadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.navigation_exit);
        assertEquals("exit app", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theOverflowOpenedListsEachItemOnce() {
        HomeActivity home = home();
        home.openOptionsMenu();
        // Idling the main looper runs the work the open posted, so the menu is counted after it
        // has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void aNewVersionOpensTheChangelogOnce() throws Exception {
        // Clearing "ver" makes this start look like the first after an update; the changelog shows
        // and "ver" is set to the current version name.
        cache.clear("ver");
        home();
        waitFor(() -> dialog() != null);
        assertTrue(texts(root(dialog())).contains("ChangeLog"));
        assertEquals(UpdateUtil.getVersionName(app), cache.getString("ver"));
    }

    @Test
    public void theStorageNoticeAsksForThePermissionThenTheFolderPickerSavesThePickedFolder() throws Exception {
        // With storage denied and no folder picked, the notice's OK requests the permission with
        // code 11.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cache.saveBool("picked", false);
        HomeActivity home = home();
        waitFor(() -> dialog() != null);
        tap(root(dialog()), "OK");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // calls onRequestPermissionsResult itself, after which the folder dialog appears.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        home.onRequestPermissionsResult(11, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> dialog() != null && texts(root(dialog())).contains("Grant Storage Access"));
        tap(root(dialog()), "Select");

        Intent pick;
        // Other started activities are skipped until the document tree picker's intent is found.
        do pick = shadowOf(home).getNextStartedActivity(); while (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(pick.getAction()));
        // Once the picker is answered the cache holds a content URI as the picked folder, and an
        // "AnimeBoya Downloads" directory exists inside it.
        assertTrue(DocumentPicker.answer(home, pick));
        assertTrue(cache.getBool("picked"));
        assertTrue(cache.getString("pickedDir").startsWith("content://"));
        assertTrue(new File(DocumentPicker.folder(), "AnimeBoya Downloads").isDirectory());
    }

    @Test
    public void backOnHomeWithoutStorageTheNoticeShowsOnHome() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home is stopped, settings resumes and pauses, and home restarts before settings stops,
        // as when going back from settings.
        home.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.pause();
        home.restart(); // back from the settings: home starts before the settings stop
        // The dialog's context is unwrapped through ContextWrapper layers until an Activity is
        // reached, and that activity must be home.
        Context owner = dialog().getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(home.get(), owner);
    }

    @Test
    public void cancellingTheFolderPickerClosesHome() throws Exception {
        cache.saveBool("picked", false);
        HomeActivity home = home();
        waitFor(() -> dialog() != null);
        // Cancelling the folder dialog shows the storage failure toast and finishes home.
        tap(root(dialog()), "Cancel");
        assertTrue(ShadowToast.showedToast("Failed to get storage permission"));
        assertTrue(home.isFinishing());
    }
}
