package com.galrotia.animeboya.scrapers.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.NetworkType;

import b2.c_2;

import com.galrotia.animeboya.utils.Log;

import r1.b_2;
import r1.j_2;
import r1.n_2;

/**
 * Runs on every alarm and replaces any queued scan with a fresh one.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.log("alarm triggered");

        b_2.a_2 constraintsBuilder = new b_2.a_2();
        // The scan only runs when the device has network.
        constraintsBuilder.a = NetworkType.CONNECTED;
        constraintsBuilder.b = true;
        b_2 constraints = new b_2(constraintsBuilder);

        n_2.a_2 requestBuilder = new j_2.a_2(EpisodeScanner.class);
        requestBuilder.b.j = constraints;
        j_2 episodeNotificationWork = (j_2) requestBuilder.a();

        // cancel all queued work before enqueueing a new scan
        s1.j_2 workManager = s1.j_2.c(context);
        c_2 cancelAllWork = new c_2(workManager);
        ((d2.b_2) workManager.d).a.execute(cancelAllWork);

        // The new scan is enqueued after the cancel-all request is handed to the executor.
        s1.j_2.c(context).b(episodeNotificationWork);
    }
}
