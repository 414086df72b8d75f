/*
 * Tests the splash screen, _MainActivity, through the update check answered by the Sites server.
 * The system properties standin.update.code and standin.update.down are set per test and cleared
 * after each one. With neither property set there is no update and the splash goes to
 * HomeActivity; with a code set an update dialog appears; with the down flag set an error dialog
 * appears. Screen.started, Screen.dialog and Screen.waitFor observe the next activity, the showing
 * dialog and the end of background work. One test traps the app's System.exit with a
 * SecurityManager, so the exit can be asserted without ending the test run.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.activities.Screen.dialog;
import static com.galrotia.animeboya.activities.Screen.root;
import static com.galrotia.animeboya.activities.Screen.started;
import static com.galrotia.animeboya.activities.Screen.tap;
import static com.galrotia.animeboya.activities.Screen.texts;
import static com.galrotia.animeboya.activities.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.download.Downloads;
import com.galrotia.animeboya.models.notice.AnnouncementHelper;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.zip.ZipFile;

import standin.device.DownloadProvider;
import standin.sites.NoticeSite;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
public class _MainActivityTest {

    /**
     * Class name compared with Screen.started() to tell that the splash went home.
     */
    private static final String HOME = HomeActivity.class.getName();

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void resetUpdateSite() {
        // Cleared so a property set by one test does not steer the update check in the next.
        System.clearProperty("standin.update.code");
        System.clearProperty("standin.update.down");
    }

    private static _MainActivity splash() {
        return Robolectric.buildActivity(_MainActivity.class).setup().get();
    }

    @Test
    public void withoutAnUpdateTheSplashShowsTheVersionFetchesTheNoticeAndGoesHome() throws Exception {
        _MainActivity splash = splash();
        assertEquals("1.052-build-211227143047", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());

        // The no-update path toasts and finishes the splash. The notice is fetched separately and
        // may land after home has started, so it gets its own wait.
        waitFor(() -> HOME.equals(started()));
        assertTrue(ShadowToast.showedToast("No update available"));
        assertTrue(splash.isFinishing());
        waitFor(() -> ABCache.getInstance().getString("notice") != null);
        assertEquals(NoticeSite.TITLE, new AnnouncementHelper(ABCache.getInstance()).get().getTitle());
    }

    @Test
    public void updateNowEnqueuesTheApkAndShowsItsProgress() throws Exception {
        // With an update code set, the check reports a newer build, and the dialog offers
        // Ver:1.053 together with its change list.
        System.setProperty("standin.update.code", "50");
        _MainActivity splash = splash();
        waitFor(() -> dialog() != null);
        List<String> shown = texts(root(dialog()));
        assertTrue(shown.toString(), shown.contains("Update Available [Ver:1.053]"));
        assertTrue(shown.toString(), shown.contains("* Faster home screen\n* Pick the source from the support tab\n* Fixes for downloads\n"));

        tap(root(dialog()), "Update Now");
        // Update Now closes the dialog and must enqueue exactly one download, for the release
        // file.
        assertNull(dialog());
        DownloadManager dm = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = dm.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals("https://raw.githubusercontent.com/example-dev/AnimeBoya/master/release/AnimeBoya-1.053.apk",
                queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The shadow request behind the queued row lets the test fake progress: 400 of 1000 bytes
        // must show as 40 %.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        request.setTotalSize(1000);
        request.setBytesSoFar(400);
        TextView progress = splash.findViewById(R.id.loading_text);
        waitFor(() -> progress.getText().toString().startsWith("40 % "));
        // The splash stays open while the download is running.
        assertFalse(splash.isFinishing());
    }

    @Test
    @Config(shadows = DownloadProvider.class)
    public void theDownloadedUpdateLandsThenTheAppToastsAndEndsItsProcess() throws Exception {
        System.setProperty("standin.update.code", "50");
        splash();
        waitFor(() -> dialog() != null);
        // The current security manager is kept so that finally can restore it.
        SecurityManager device = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // the app's System.exit, seen instead of ending the tests
            // Every permission check passes, so only exit is intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit(status) into an exception whose message carries the status.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(root(dialog()), "Update Now");
            // waitFor keeps running pending work until the exit fires. The exception it raises
            // must say exit 0.
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> waitFor(() -> false)).getMessage());
        } finally {
            System.setSecurityManager(device);
        }
        assertTrue(ShadowToast.showedToast("Download Completed, open download folder and install the update"));
        // The update is saved under Updates in the download folder. Its zip entry
        // META-INF/version.txt must name version 1.053.
        File apk = Downloads.direct("Updates/AnimeBoya-1.053.apk");
        try (ZipFile release = new ZipFile(apk)) {
            assertTrue(new String(release.getInputStream(release.getEntry("META-INF/version.txt")).readAllBytes()).contains("versionName=1.053"));
        }
    }

    @Test
    public void closingTheUpdateDialogGoesHome() throws Exception {
        System.setProperty("standin.update.code", "50");
        splash();
        waitFor(() -> dialog() != null);
        // Close leads home as well, and the dialog must be gone.
        tap(root(dialog()), "Close");
        waitFor(() -> HOME.equals(started()));
        assertNull(dialog());
    }

    @Test
    public void aFailedCheckShowsOopsWhoseConfirmGoesHome() throws Exception {
        // With the down flag set the check fails; the Oops dialog's OK must still lead home.
        System.setProperty("standin.update.down", "true");
        splash();
        waitFor(() -> dialog() != null);
        assertTrue(texts(root(dialog())).contains("Oops..."));
        tap(root(dialog()), "OK");
        waitFor(() -> HOME.equals(started()));
    }
}
