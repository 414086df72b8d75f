package com.galrotia.animeboya.radio;

import a0.h_2;
import a0.i_2;
import a0.j_2;
import a0.k_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.b_2;

import com.google.gson.Gson;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.RadioActivity;

import i5.r_2;
import i5.t_2;

import j5.d0_2;

import java.util.Objects;

import k3.c1_2;
import k3.f0_2;

import m4.c0_2;

import p3.c_2;

import q3.g_2;

public class AudioPlayerService extends Service {
    /**
     * The same id is passed to notify and to startForeground, so both act on one notification.
     */
    private static final int ONGOING_NOTIFICATION_ID = 101;
    private static final String STOP = "STOP";
    private static final String CHANNEL_ID = "AB Radio";
    /**
     * Bound clients in the same process reach this service through LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private c1_2 player;
    private RadioStation radioStation;

    /**
     * @param channelId   to set
     * @param channelName to set
     */
    private void createNotificationChannel(String channelId, String channelName) {
        // NotificationChannel exists only from API 26, so this is called only from the
        // Build.VERSION_CODES.O branch.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
    }

    /**
     * Helper method to release player
     */
    private void releasePlayer() {
        // The null check makes repeated calls harmless. Clearing the field makes getplayerInstance
        // build a fresh player.
        if (player != null) {
            player.e0();
            player = null;
        }
    }

    /**
     * This function will start a foreground notification controller
     */
    private void startForegroundService() {
        // Intent that stops the service from the notification
        Intent stopIntent = new Intent(this, AudioPlayerService.class);
        // onStartCommand treats any intent with an action as a stop request.
        stopIntent.setAction(STOP);
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        j_2 notificationBuilder;
        h_2 action;

        // From Android O a notification needs a channel, so the channel is created before the
        // notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new j_2(this, CHANNEL_ID);
            createNotificationChannel(CHANNEL_ID, "Radio Service");

            final Intent radioIntent = new Intent(this, RadioActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(radioIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.f(Notification.FLAG_ONGOING_EVENT, true);
            notificationBuilder.t.icon = R.drawable.exo_ic_audiotrack;
            // radioStation must be set here, since its name is read for the text.
            notificationBuilder.e("Playing " + radioStation.getName());
            notificationBuilder.i = Notification.PRIORITY_HIGH;
            notificationBuilder.p = Notification.CATEGORY_SERVICE;
            notificationBuilder.g = pendingIntent;

            notificationBuilder.a(R.id.cancel_button, "Stop", pendingStopIntent);

        } else {
            // Before O the notification gets an empty content intent.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

            notificationBuilder = new j_2(this, null);

            k_2 mDigitalStyle = new i_2();
            mDigitalStyle.b = j_2.c("Playing " + radioStation.getName());
            notificationBuilder.g(mDigitalStyle);

            long when = System.currentTimeMillis();
            notificationBuilder.t.when = when;
            notificationBuilder.t.icon = R.mipmap.ic_launcher;
            notificationBuilder.i = Notification.PRIORITY_MAX;
            notificationBuilder.h = pIntent;
            notificationBuilder.f(Notification.FLAG_HIGH_PRIORITY, true);

            action = new h_2(null, "Stop", pendingStopIntent);
            notificationBuilder.b.add(action);

        }
        Notification notification = notificationBuilder.b();

        final b_2 notificationManager = new b_2(this);
        // The notification is posted here and again by startForeground with the same id, so only
        // one shows.
        notificationManager.a(ONGOING_NOTIFICATION_ID, notificationBuilder.b());

        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    /**
     * Start playing the selected radio channel using exoplayer's playback controller
     */
    private void startPlayer() {
        // Plays getUrl, not getUrlResolved, and radioStation must already be set.
        Uri uri = Uri.parse(radioStation.getUrl());

        player = new c1_2.b_2(this).a();

        final String userAgent = d0_2.C(this, getString(R.string.app_name));
        r_2 dataSourceFactory = new r_2(this, userAgent);

        g_2 extractorsFactory = new g_2();

        e1.g_2 extractorFactory = new e1.g_2(extractorsFactory);
        c_2 drmProvider = new c_2();

        f0_2.c_2 mediaItemBuilder = new f0_2.c_2();
        mediaItemBuilder.b = uri;
        f0_2 mediaItem = mediaItemBuilder.a();
        Objects.requireNonNull(mediaItem.b);
        Object tag = mediaItem.b.h;

        c0_2 mediaSource = new c0_2(
                mediaItem,
                dataSourceFactory,
                extractorFactory,
                drmProvider.b(mediaItem),
                new t_2(),
                1048576,
                null);

        player.i0(mediaSource);
        player.b();
        player.e(true);
        // The foreground notification starts only after the player is built. Each call posts it
        // again.
        startForegroundService();
    }

    /**
     * Stop foreground service and player
     */
    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Controller player instance
     *
     * @return player to use for action control
     */
    public c1_2 getplayerInstance() {
        // On first access this starts playback of the current station.
        if (player == null)
            startPlayer();
        return player;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any action, not only STOP, stops the service.
        if (intent.getAction() != null)
            stopForegroundService();

        else {
            // The "data" extra carries the station as JSON. If it parses to null, the current
            // player is left untouched.
            String data = intent.getStringExtra("data");

            // parse
            radioStation = new Gson().fromJson(data, RadioStation.class);
            // check for null
            if (radioStation != null) {
                // The old player is released before a new one starts, so only one stream plays at
                // a time.
                if (player != null) {
                    player.m0(false);
                    releasePlayer();
                }

                // main logic
                startPlayer();

            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {

        return super.stopService(name);
    }

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {

            return AudioPlayerService.this;
        }
    }
}
