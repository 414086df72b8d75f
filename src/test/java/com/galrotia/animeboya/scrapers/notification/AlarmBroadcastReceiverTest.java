/*
 * Checks that two deliveries to AlarmBroadcastReceiver leave one EpisodeScanner work item still
 * pending and one cancelled, and that the pending one needs a connected network and a battery that
 * is not low. WorkManager is replaced first, so the receiver's enqueues are stored at once and
 * their states can be read right after onReceive.
 */
package com.galrotia.animeboya.scrapers.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {

    @Test
    public void eachAlarmReplacesTheQueuedScanWithOneNeedingNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As work-testing's init helper does: an in-memory database and operations run at once;
        // workers are never run (one may be marked running where the device meets the constraints).
        Configuration configuration = new Configuration.Builder()
                .setTaskExecutor(Runnable::run).setExecutor(runnable -> { }).build();
        // setDelegate makes WorkManager.getInstance return this instance, so both the receiver and
        // the queries below use it.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));

        new AlarmBroadcastReceiver().onReceive(context, new Intent());
        new AlarmBroadcastReceiver().onReceive(context, new Intent());

        List<WorkInfo> scans = WorkManager.getInstance(context)
                .getWorkInfosByTag(EpisodeScanner.class.getName()).get();
        // Both requests remain stored under the worker's class-name tag, so the count is 2 even
        // though only one of them is still live.
        assertEquals(2, scans.size());
        WorkInfo queued = null;
        int cancelled = 0;
        for (WorkInfo scan : scans) {
            // Any state other than CANCELLED is taken as the queued scan. By the comment above
            // that may be RUNNING, which isFinished still treats as unfinished.
            if (scan.getState() == WorkInfo.State.CANCELLED) cancelled++;
            else queued = scan;
        }
        assertEquals(1, cancelled);
        assertFalse(queued.getState().isFinished());
        // The constraints come from the stored WorkSpec, looked up with the work's id as a string.
        WorkSpec spec = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(queued.getId().toString());
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        assertTrue(spec.constraints.requiresBatteryNotLow());
    }
}
