package com.galrotia.animeboya.scrapers.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // Scheduler needs only a Context
public class SchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void scheduleAtRepeatsTheReceiverAtTheGivenInterval() {
        new Scheduler(context).scheduleAt(TimeUnit.HOURS.toMillis(6));

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(TimeUnit.HOURS.toMillis(6), alarm.getIntervalMs());
        assertEquals(AlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void stopSchedulerOnANewInstanceCancelsTheAlarm() {
        new Scheduler(context).scheduleAt(TimeUnit.HOURS.toMillis(6));

        new Scheduler(context).stopScheduler();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
