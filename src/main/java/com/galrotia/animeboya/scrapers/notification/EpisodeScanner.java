package com.galrotia.animeboya.scrapers.notification;

import a0.j_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.foreground.SystemForegroundService;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities._MainActivity;
import com.galrotia.animeboya.database.room.anime.AnimeDao;
import com.galrotia.animeboya.database.room.anime.AnimeRoomDatabase;
import com.galrotia.animeboya.database.room.anime.EpisodeDao;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.scrapers.anime.AnimeData_;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.List;
import java.util.UUID;

import r1.d_2;

/**
 * Worker that checks each anime marked WATCHING for new episodes. It runs as foreground work with
 * a progress notification and posts a separate alert for each anime whose episode count grew.
 */
public class EpisodeScanner extends Worker {
    private static final int NOTIFICATION_ID = 10;

    private static final String CHANNEL_ID = "episode_scanner";

    private final j_2 builder;

    private final NotificationManager notificationManager;


    public EpisodeScanner(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);


        builder = new j_2(appContext, CHANNEL_ID);

    }


    /**
     * Channels exist only from Android O. Creating a channel with an existing id again does not
     * add a second channel.
     */
    private void createChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Episode scanner", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Builds the foreground notification. Its Cancel action sends this work's id to
     * SystemForegroundService with a cancel action, so the user can stop the scan.
     */
    private d_2 createForegroundInfo() {


        s1.j_2 workManager = s1.j_2.c(getApplicationContext());
        UUID id = getId();


        // intent that cancels this work from the notification
        Context context = workManager.a;
        String workSpecId = id.toString();
        String action = androidx.work.impl.foreground.a_2.k;

        Intent intent = new Intent(context, SystemForegroundService.class);
        intent.setAction("ACTION_CANCEL_WORK");
        intent.setData(Uri.parse(String.format("workspec://%s", workSpecId)));
        intent.putExtra("KEY_WORKSPEC_ID", workSpecId);

        PendingIntent pendingIntent = null;
        if (g0.a_2.a()) {
            pendingIntent = PendingIntent.getService(workManager.a, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(workManager.a, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(CHANNEL_ID);
        }

        builder.l = j_2.c("Scanning for new episodes");

        builder.d("Scanning for new episodes currently watching anime");
        builder.t.tickerText = j_2.c("Scanning for new episodes");
        builder.t.icon = R.drawable.sync;

        builder.f(Notification.FLAG_ONGOING_EVENT, true);
        builder.f(Notification.FLAG_ONLY_ALERT_ONCE, true);

        // updateNotification later fills these fields with the list size and current index. They
        // start at zero before the first anime.
        builder.m = 0;
        builder.n = 0;
        builder.o = false;

        builder.a(android.R.drawable.ic_delete, "Cancel", pendingIntent);

        Notification note = builder.b();


        // The id 10 must match the one used in updateNotification, so that progress updates
        // replace this notification instead of adding a new one.
        return new d_2(NOTIFICATION_ID, note);
    }


    private void createNotification(String name) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("episode_alert");
        }

        Intent notifyIntent = new Intent(getApplicationContext(), _MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                notifyIntent,
                0
        );


        j_2 alertBuilder = new j_2(getApplicationContext(), "episode_alert");
        alertBuilder.e(name);
        alertBuilder.d("new episode available");
        alertBuilder.t.icon = R.drawable.ic_check;
        alertBuilder.f(Notification.FLAG_ONLY_ALERT_ONCE, true);
        alertBuilder.g = intent;
        Notification note = alertBuilder.b();


        // The id comes from the current time truncated to int, so each alert usually gets its own
        // id and earlier alerts stay visible.
        notificationManager.notify((int) System.currentTimeMillis(), note);
    }


    private void updateNotification(int max, int current, String name) {
        builder.m = max;
        builder.n = current;
        builder.o = false;

        builder.e("Scanning");
        builder.d(name);

        notificationManager.notify(10, builder.b());
    }


    @Override
    public ListenableWorker.Result doWork() {

        // Foreground is requested before the loop so the scan can run longer than a plain
        // background worker.
        setForegroundAsync(createForegroundInfo());

        AnimeDao animeDao = AnimeRoomDatabase.getDatabase(getApplicationContext()).animeDao();
        EpisodeDao episodeDao = AnimeRoomDatabase.getDatabase(getApplicationContext()).episodeDao();

        List<Anime> list = animeDao.getAnimeList_(AnimeWatchStatus.WATCHING);

        // A null or empty list skips the scan and still reports success.
        if (null != list && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                // Stopping is checked only between anime. A fetch that has already started is not
                // interrupted.
                if (isStopped()) break;

                Anime anime = list.get(i);


                final Anime oldAnime = anime;


                // Episodes are loaded from the database so the count compared in onCompleted is
                // the stored count.
                oldAnime.setEpisodes(episodeDao._getEpisodes(anime.getName()));


                // The index starts at 0, so the first anime shows 0 of the list size.
                updateNotification(list.size(), i, anime.getName());

                AnimeData_ animeData = new AnimeData_(
                        new Anime.Callback() {
                            @Override
                            public void onCompleted(Anime anime) {

                                // An alert is posted only when the fetched count is strictly
                                // greater than the stored count.
                                if (anime.getEpisodeCount() > oldAnime.getEpisodeCount()) {
                                    EpisodeScanner.this.createNotification(anime.getName());
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                // Errors are only logged, and the worker still returns Success.
                                Log.log("Episode scan failed");
                            }
                        },
                        anime.getLink()
                );


                // initialize cache
                if (!ABCache.isInit()) ABCache.init(getApplicationContext());

                // start fetching source data
                animeData.fetch(ABCache.getInstance().getSource());
            }
        }

        return new ListenableWorker.Result.Success();
    }
}
