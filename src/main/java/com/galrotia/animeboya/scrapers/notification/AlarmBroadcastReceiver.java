/*
 * Handles each alarm broadcast by queuing one episode scan that waits for a network connection and
 * a battery that is not low, after clearing whatever work was queued before.
 */
package com.galrotia.animeboya.scrapers.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.galrotia.animeboya.utils.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.log("alarm triggered");

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        constraintsBuilder.setRequiresBatteryNotLow(true);
        Constraints constraints = constraintsBuilder.build();

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(EpisodeScanner.class);
        requestBuilder.setConstraints(constraints);
        OneTimeWorkRequest episodeNotificationWork = requestBuilder.build();

        // cancel all queued work before enqueueing a new scan
        WorkManager workManager = WorkManager.getInstance(context);
        // This clears every WorkManager request of the app, not only earlier scans, so a scan
        // still waiting on its constraints is replaced rather than doubled.
        workManager.cancelAllWork();

        workManager.enqueue(episodeNotificationWork);
    }
}
