/*
 * Checks the More tab of HomeActivity: where each button goes, the app info dialogs and their
 * links, and the changelog and source dialogs. openSupport marks the user as returning, builds
 * HomeActivity and taps More before each test, so every test starts on that tab with home set.
 * opened turns the next started intent into a string that can be compared, and dialogs are read
 * and tapped through Screen.root of the dialog that is showing.
 */
package com.galrotia.animeboya.fragments;

import static com.galrotia.animeboya.activities.Screen.dialog;
import static com.galrotia.animeboya.activities.Screen.root;
import static com.galrotia.animeboya.activities.Screen.tap;
import static com.galrotia.animeboya.activities.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.DownloadActivity;
import com.galrotia.animeboya.activities.HomeActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.activities.SettingsActivity;
import com.galrotia.animeboya.activities._MainActivity;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.galrotia.updatechecker.UpdateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SupportFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ABCache cache = ABCache.getInstance();
    /**
     * Rebuilt before every test by openSupport.
     */
    private HomeActivity home;

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    /** A returning user opens the "More" tab. */
    @Before
    public void openSupport() {
        Screen.returningUser();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapped by its visible label.
        tap(home.findViewById(R.id.bottom_navigation_view), "More");
    }

    private View tab() {
        // The nav host view, which holds the tab that is shown.
        return home.findViewById(R.id.nav_host_fragment);
    }

    /** Where the app went: the activity class, or the action and address of an outside intent. */
    private String opened() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Activities inside the app are reported by class name.
        if (i.getComponent() != null) return i.getComponent().getClassName();
        // A chooser wraps the real intent, so the inner one is unwrapped before its action and
        // data are read. A view intent for an address gives the VIEW action, a space, then the
        // address.
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return i.getAction() + " " + i.getDataString();
    }

    @Test
    public void everyButtonOpensItsPage() {
        assertEquals(UpdateUtil.getVersionName(app), ((TextView) tab().findViewById(R.id.build_ver)).getText().toString());
        // Each row holds a button label and the opened() result expected for it: action and
        // address for outside intents, the class name for screens of the app.
        String[][] buttons = {
                {"Donate", "android.intent.action.VIEW https://www.buymeacoffee.com/exampledev"},
                {"GitHub", "android.intent.action.VIEW https://github.com/exampledev/exampleapp"},
                {"Reddit", "android.intent.action.VIEW https://reddit.com/r/exampleapp"},
                {"Discord", "android.intent.action.VIEW https://discord.gg/example"},
                {"Instagram", "android.intent.action.VIEW https://instagram.com/exampleapp"},
                {"Facebook", "android.intent.action.VIEW https://facebook.com/exampleapp"},
                {"Feedback", "android.intent.action.SENDTO mailto:developer%40mail.example"},
                {"Settings", SettingsActivity.class.getName()},
                {"Downloads", DownloadActivity.class.getName()},
                {"Check for update", _MainActivity.class.getName()}};
        // Each tap is checked against the next started intent, so the rows must be in the order
        // the buttons are tapped.
        for (String[] button : buttons) {
            tap(tab(), button[0]);
            // The label is the failure message, so a wrong destination names its button.
            assertEquals(button[0], button[1], opened());
        }
        // Check for update is tapped last. The test expects it to show this toast and to finish
        // home.
        assertTrue(ShadowToast.showedToast("Checking for updates"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theAppInfoSheetsShowAboutDisclaimerAndPrivacyWithTheirLinks() {
        tap(tab(), "App info");
        tap(root(dialog()), "About");
        assertTrue(texts(root(dialog())).containsAll(Arrays.asList(UpdateUtil.getVersionName(app), "Thank You for using Anime Boya")));
        // Tapping the version text must show the version in a toast.
        tap(root(dialog()), UpdateUtil.getVersionName(app));
        assertTrue(ShadowToast.showedToast(UpdateUtil.getVersionName(app)));
        // Dismissed before the next sheet is opened from the tab.
        dialog().dismiss();

        tap(tab(), "App info");
        tap(root(dialog()), "Disclaimer");
        // The label starts with a space and has to match exactly.
        tap(root(dialog()), " (Wiki) Read more about Fair Use Policy");
        assertEquals("android.intent.action.VIEW https://en.wikipedia.org/wiki/Fair_use", opened());

        tap(tab(), "App info");
        tap(root(dialog()), "Privacy Policy");
        // This label is read from resources, not typed in.
        tap(root(dialog()), app.getString(R.string.view_privacy_policy));
        assertEquals("android.intent.action.VIEW https://exampleapp.example/privacy.html", opened());
    }

    @Test
    public void theChangelogAndSourceSheets() {
        tap(tab(), "Changelog");
        assertTrue(texts(root(dialog())).contains("ChangeLog"));
        dialog().dismiss();
        tap(tab(), "Sources");
        assertTrue(texts(root(dialog())).contains("Select Source"));
        // Picking that source by its label must store source 4.
        tap(root(dialog()), "GenoAnime");
        assertEquals(4, cache.getSource());
    }
}
