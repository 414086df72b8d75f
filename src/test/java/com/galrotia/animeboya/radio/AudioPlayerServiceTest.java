package com.galrotia.animeboya.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the service needs only a Context
public class AudioPlayerServiceTest {

    @Test
    public void aStationPlaysUnderOngoingNotification101OnTheRadioChannel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        intent.putExtra("data", "{\"name\":\"Made Up FM\",\"url\":\"file:///made-up/stream.mp3\"}");
        ServiceController<AudioPlayerService> controller =
                Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(101, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("AB Radio", notification.getChannelId());
        assertEquals("Playing Made Up FM",
                notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        controller.destroy();
    }

    @Test
    public void aStickyRestartWithoutAnIntentStopsTheService() {
        ServiceController<AudioPlayerService> controller =
                Robolectric.buildService(AudioPlayerService.class).create();

        int result = controller.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);

        assertEquals(Service.START_STICKY, result);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
