package com.galrotia.animeboya.scrapers.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Scheduler {

    private PendingIntent pendingIntent;

    private AlarmManager alarmManager;

    private final Context context;

    public Scheduler(Context context) {
        this.context = context;
    }

    /**
     * interval is the repeat interval in milliseconds. The first alarm is due immediately.
     */
    public void scheduleAt(long interval) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }

    /**
     * Looks up the alarm's intent again, so this also cancels an alarm set by another instance.
     */
    public void stopScheduler() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (null != pendingIntent) {

            alarmManager.cancel(pendingIntent);
        }
    }



}
