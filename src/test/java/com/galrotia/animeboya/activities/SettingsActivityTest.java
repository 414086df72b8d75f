/*
 * Drives the settings screen under Robolectric by tapping its rows by their visible text, then
 * checks what each choice writes to the shared ABCache and, for dark mode, to AppCompatDelegate.
 * Each test builds a fresh SettingsActivity in open and destroys it in closeSettings. Both steps
 * clear AppCompatDelegate's record of live activities so that a night mode change recreates only
 * this screen. screen() reads the activity from the controller again each time, because a
 * recreation replaces the instance. The downloads test answers the folder picker through
 * DocumentPicker, then watches a .nomedia file appear in the picked folder and disappear again.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.activities.Screen.dialog;
import static com.galrotia.animeboya.activities.Screen.root;
import static com.galrotia.animeboya.activities.Screen.tap;
import static com.galrotia.animeboya.activities.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import standin.device.DocumentPicker;

/**
 * The 3000dp tall qualifier lets every preference row be laid out at once, where texts and tap can
 * reach it without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SettingsActivityTest {

    /**
     * One instance for the whole process: the screen writes its switches into it and the
     * assertions read them back.
     */
    private final ABCache cache = ABCache.getInstance();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    /** A night mode change recreates every live activity: those other tests left undestroyed are forgotten. */
    private static void forgetOtherActivities() {
        // The field is private, so it is reached through reflection. Clearing it drops every
        // delegate it tracked, including delegates of activities from other test classes.
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
    }

    @Before
    public void open() {
        // Granted before setup, so the activity is created with storage permission already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        forgetOtherActivities();
        // setup runs the whole lifecycle up to visible, so the preference list is on screen when a
        // test begins.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
    }

    @After
    public void closeSettings() {
        // Runs the full teardown so this activity is not left live to be recreated by a later
        // night mode change.
        controller.pause().stop().destroy();
        forgetOtherActivities();
    }

    private View screen() {
        // Re-read on every call, because the Dark mode switch can recreate the activity and leave
        // the old instance's window stale.
        settings = controller.get();
        return settings.getWindow().getDecorView();
    }

    @Test
    public void theDarkModeSwitchTurnsTheNightModeOn() {
        assertTrue(texts(screen()).containsAll(Arrays.asList("Dark mode", "Home screen", "Video", "Downloads")));
        tap(screen(), "Dark mode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(cache.getSettingsBool("darkmode"));
    }

    @Test
    public void theSubScreensSetWhatTheHomeTabAndThePlayerRead() {
        tap(screen(), "Home screen");
        assertEquals("Home screen", settings.getTitle().toString());
        tap(screen(), "Popular");
        assertFalse(cache.getSettingsBool("popular_anime"));
        // Navigating up from a sub-screen reports true. The title only reads Settings again after
        // the main looper has run its pending work.
        assertTrue(settings.onSupportNavigateUp());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", settings.getTitle().toString());

        tap(screen(), "Video");
        tap(screen(), "External player");
        assertTrue(cache.getSettingsBool("external_player"));
    }

    @Test
    public void theDownloadLocationPicksAFolderWhereHideDownloadedAddsAndRemovesNomedia() {
        tap(screen(), "Downloads");
        tap(screen(), "Download location");
        // Select in the location dialog starts the picker. Its intent is taken from the shadow and
        // answered by DocumentPicker, which must leave a content URI stored under pickedDir.
        tap(root(dialog()), "Select");
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertTrue(DocumentPicker.answer(settings, pick));
        assertTrue(cache.getString("pickedDir").startsWith("content://"));

        // The file sits in the folder the picker returned. Turning the switch on creates it, and
        // turning it off must delete it.
        File nomedia = new File(DocumentPicker.folder(), ".nomedia");
        tap(screen(), "Hide downloaded files");
        assertTrue(nomedia.exists());
        tap(screen(), "Hide downloaded files");
        assertFalse(nomedia.exists());
        // No entry whose name starts with .nomedia may remain, such as a renamed copy. The folder
        // listing becomes the failure message.
        assertFalse(Arrays.toString(DocumentPicker.folder().list()), Arrays.stream(DocumentPicker.folder().list()).anyMatch(n -> n.startsWith(".nomedia")));
    }
}
