/*
 * Tests the scan alarm that _MainActivity schedules at start while the "scan_episode" setting is
 * on. One test fires the alarm's PendingIntent and waits for the scan it causes to alert the
 * episode the site gained. The other turns the setting off and restarts the activity, expecting no
 * alarm for the receiver. Device setup, stored anime and waiting all come from
 * EpisodeScannerTest's helpers.
 */
package com.galrotia.animeboya.scrapers.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.galrotia.animeboya.activities._MainActivity;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;


import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class SchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void setUp() throws Exception {
        EpisodeScannerTest.deviceOnline();
    }

    @After
    public void siteAsBefore() {
        EpisodeScannerTest.STARLIGHT.episodes = 12;
    }

    /** The app's alarm: the one that wakes AlarmBroadcastReceiver (WorkManager sets one of its own). */
    private ShadowAlarmManager.ScheduledAlarm scanAlarm() {
        // Returns the first alarm whose saved PendingIntent names AlarmBroadcastReceiver as its
        // component, or null if there is none. Alarms without an operation are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.operation != null && AlarmBroadcastReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        return null;
    }

    @Test
    public void theStartSchedulesTheAlarmWhoseScanAlertsANewEpisode() throws Exception {
        EpisodeScannerTest.watching(EpisodeScannerTest.STARLIGHT.name, EpisodeScannerTest.STARLIGHT.slug, 12);
        EpisodeScannerTest.STARLIGHT.episodes = 13;
        ABCache.getInstance().saveBool("scan_episode", true);
        // setup takes the activity through create, start and resume, where the alarm is expected
        // to be set.
        Robolectric.buildActivity(_MainActivity.class).setup();

        // Sending the PendingIntent delivers the broadcast as the alarm would. Idling the main
        // looper runs onReceive, and waitForScan(null) then waits for every tagged scan to
        // succeed.
        scanAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        EpisodeScannerTest.waitForScan(null);

        assertEquals(EpisodeScannerTest.STARLIGHT.name, EpisodeScannerTest.alerts().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void turningScanEpisodeOffStopsTheAlarmAtTheNextStart() {
        ABCache.getInstance().saveBool("scan_episode", true);
        ActivityController<_MainActivity> app = Robolectric.buildActivity(_MainActivity.class).setup();

        ABCache.getInstance().saveBool("scan_episode", false);
        // Stopping and starting again re-runs the start path, this time with the setting false.
        app.pause().stop().start();

        // scanAlarm ignores WorkManager's own alarm, so null means nothing targets the receiver
        // any more.
        assertNull(scanAlarm());
    }
}
