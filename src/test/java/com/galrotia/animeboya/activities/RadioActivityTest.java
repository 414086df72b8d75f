/*
 * Opens the radio screen, waits for the three stations it lists, checks the third row's texts and
 * that its icon was requested, then taps it. Robolectric does not run the service the tap starts,
 * so the test builds it from the captured intent and checks that the stream plays under a
 * foreground notification. Decoders.install runs and RadioSite.REQUESTS, the record of requested
 * paths, is emptied before each test.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.radio.AudioPlayerService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;


import standin.device.Decoders;
import standin.sites.RadioSite;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class RadioActivityTest {

    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void device() {
        Decoders.install();
        // Emptied so the contains checks see only this test's requests.
        RadioSite.REQUESTS.clear();
    }

    @Test
    public void aTappedStationPlaysItsStreamUnderTheRadioNotification() {
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        RecyclerView list = radio.findViewById(R.id.recycler);
        Screen.waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(2);
        assertEquals("Lo-fi Sakura", text(row, R.id.name));
        assertEquals("english", text(row, R.id.subtitle));
        assertEquals("64kbps", text(row, R.id.subtitle_1));
        // The icon loads in the background, so its request is waited for.
        Screen.waitFor(() -> RadioSite.REQUESTS.contains("/favicons/lofi-sakura.png"));

        row.performClick();
        // The click only records the intent; the service is built from it, and startCommand(0, 1)
        // passes flags 0 and start id 1.
        Intent start = shadowOf(radio).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), start.getComponent().getClassName());
        ServiceController<AudioPlayerService> service =
                Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        // Playback starts after the stream is fetched, so it is polled.
        Screen.waitFor(() -> service.get().getplayerInstance().isPlaying());

        assertTrue(RadioSite.REQUESTS.contains("/streams/lofi-sakura.aac"));
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        // The notification must carry id 101, channel "AB Radio" and "Playing " before the
        // station's name.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("AB Radio", playing.getChannelId());
        assertEquals("Playing Lo-fi Sakura", playing.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        // Destroying the service runs its onDestroy before the next test.
        service.destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
