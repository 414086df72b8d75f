/*
 * Plays an internet radio stream from a foreground service. A start intent carries the station as
 * JSON in the "data" extra. onStartCommand parses it, replaces any running player and calls
 * startPlayer, which builds an ExoPlayer on the station URL and then posts the ongoing
 * notification and enters the foreground. Activities bind through LocalBinder to reach the player.
 * The notification's Stop button sends a start intent with an action, which stops the service, and
 * onDestroy releases the player.
 */
package com.galrotia.animeboya.radio;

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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.RadioActivity;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class AudioPlayerService extends Service {
    /**
     * The same id goes to notify and startForeground, so both refer to one notification.
     */
    private static final int ONGOING_NOTIFICATION_ID = 101;
    private static final String STOP = "STOP";
    private static final String CHANNEL_ID = "AB Radio";
    private final IBinder mBinder = new LocalBinder();
    private SimpleExoPlayer player;
    private RadioStation radioStation;

    /**
     * @param channelId   to set
     * @param channelName to set
     */
    private void createNotificationChannel(String channelId, String channelName) {
        // NotificationChannel exists only from API 26, which is why this is called only inside the
        // SDK_INT >= O branch.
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
        // Nulling the field lets getplayerInstance build a new player later instead of returning a
        // released one.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * This function will start a foreground notification controller
     */
    private void startForegroundService() {
        // Intent that stops the service from the notification
        Intent stopIntent = new Intent(this, AudioPlayerService.class);
        stopIntent.setAction(STOP);
        // Any non-null action makes onStartCommand stop the service, so this Stop button works by
        // its action alone.
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        NotificationCompat.Builder notificationBuilder;
        NotificationCompat.Action action;

        // From Android O a notification must name a channel, so the channel is created here before
        // the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            createNotificationChannel(CHANNEL_ID, "Radio Service");

            final Intent radioIntent = new Intent(this, RadioActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(radioIntent);
            // The back stack is built from the activity's declared parents, so tapping the
            // notification opens RadioActivity with its parent screens beneath it.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.exo_ic_audiotrack);
            notificationBuilder.setContentTitle("Playing " + radioStation.getName());
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
            notificationBuilder.setContentIntent(pendingIntent);

            notificationBuilder.addAction(R.drawable.exo_icon_stop, "Stop", pendingStopIntent);

        } else {
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

            // Channels do not exist before O, so no channel id is given.
            notificationBuilder = new NotificationCompat.Builder(this, (String) null);

            NotificationCompat.BigTextStyle mDigitalStyle = new NotificationCompat.BigTextStyle();
            mDigitalStyle.setBigContentTitle("Playing " + radioStation.getName());
            notificationBuilder.setStyle(mDigitalStyle);

            long when = System.currentTimeMillis();
            notificationBuilder.setWhen(when);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setFullScreenIntent(pIntent, true);

            action = new NotificationCompat.Action(0, "Stop", pendingStopIntent);
            notificationBuilder.addAction(action);

        }
        Notification notification = notificationBuilder.build();

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(ONGOING_NOTIFICATION_ID, notificationBuilder.build());

        // Entering the foreground lowers the chance that the system stops the service while no
        // activity is visible.
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    /**
     * Start playing the selected radio channel using exoplayer's playback controller
     */
    private void startPlayer() {
        // radioStation must already be set by onStartCommand; both its url here and its name in
        // the notification are read from it.
        Uri uri = Uri.parse(radioStation.getUrl());

        player = new SimpleExoPlayer.Builder(this).build();

        final String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The station URL is played as a single progressive stream through the default extractors,
        // which probe the container format.
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        player.prepare();
        // Playback begins as soon as preparation finishes.
        player.setPlayWhenReady(true);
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
    public SimpleExoPlayer getplayerInstance() {
        // Creates the player on first use. Before any station has arrived radioStation is null, so
        // call this only after a start intent has carried a station.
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

        // Any action, not only STOP, stops the service, as does a sticky restart's null intent.
        if (intent == null || intent.getAction() != null)
            stopForegroundService();

        else {
            // A missing extra gives null, which Gson turns into a null station, so nothing is
            // played.
            String data = intent.getStringExtra("data");

            // parse
            radioStation = new Gson().fromJson(data, RadioStation.class);
            // check for null
            if (radioStation != null) {
                // The old stream is stopped and freed first, so two stations never play at once.
                if (player != null) {
                    player.stop();
                    releasePlayer();
                }

                // main logic
                startPlayer();

            }
        }
        // With START_STICKY the system may restart the service with a null intent, which the first
        // branch turns into a stop.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {

        return super.stopService(name);
    }

    /**
     * A same-process binder that hands clients this service instance, through which they call
     * getplayerInstance.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {

            return AudioPlayerService.this;
        }
    }
}
