/*
 * Runs as a foreground worker that checks every anime marked as watching for new episodes. For
 * each title it loads the stored episodes, advances a progress notification, and asks AnimeData_
 * to fetch fresh data. The fetch callback compares episode counts and, when the count rises, posts
 * an alert and saves the new episodes. The progress builder is shared by the foreground and update
 * methods, so each update replaces the same ongoing notification. The loop ends early once the
 * work is stopped, for example by the Cancel action.
 */
package com.galrotia.animeboya.scrapers.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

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

public class EpisodeScanner extends Worker {
    private static final int NOTIFICATION_ID = 10;

    private static final String CHANNEL_ID = "episode_scanner";

    /**
     * Reused for every progress update, so the Cancel action and icon set in createForegroundInfo
     * stay on the notification.
     */
    private final NotificationCompat.Builder builder;

    private final NotificationManager notificationManager;


    public EpisodeScanner(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);


        builder = new NotificationCompat.Builder(appContext, CHANNEL_ID);

    }


    private void createChannel(String channelId) {
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Episode scanner", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }


    private ForegroundInfo createForegroundInfo() {


        // intent that cancels this work from the notification
        PendingIntent pendingIntent = WorkManager.getInstance(getApplicationContext())
                .createCancelPendingIntent(getId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(CHANNEL_ID);
        }

        builder.setSubText("Scanning for new episodes");

        builder.setContentText("Scanning for new episodes currently watching anime");
        builder.setTicker("Scanning for new episodes");
        builder.setSmallIcon(R.drawable.sync);

        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        // A max of zero with a determinate bar shows no bar until the first progress update.
        builder.setProgress(0, 0, false);

        builder.addAction(android.R.drawable.ic_delete, "Cancel", pendingIntent);

        Notification note = builder.build();


        // Uses the same id as updateNotification, so progress updates replace this foreground
        // notification instead of adding a second one.
        return new ForegroundInfo(NOTIFICATION_ID, note);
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


        NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(getApplicationContext(), "episode_alert");
        alertBuilder.setContentTitle(name);
        alertBuilder.setContentText("new episode available");
        alertBuilder.setSmallIcon(R.drawable.ic_check);
        alertBuilder.setOnlyAlertOnce(true);
        alertBuilder.setContentIntent(intent);
        Notification note = alertBuilder.build();


        // The current time cast to int gives each alert its own id, so an alert for one title does
        // not replace an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), note);
    }


    private void updateNotification(int max, int current, String name) {
        // For example, with four titles the third is shown as 2 of 4, since current is the
        // zero-based index.
        builder.setProgress(max, current, false);

        builder.setContentTitle("Scanning");
        builder.setContentText(name);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    @Override
    public ListenableWorker.Result doWork() {

        // Promotes the worker to the foreground with the cancellable progress notification before
        // any scanning starts.
        setForegroundAsync(createForegroundInfo());

        AnimeDao animeDao = AnimeRoomDatabase.getDatabase(getApplicationContext()).animeDao();
        EpisodeDao episodeDao = AnimeRoomDatabase.getDatabase(getApplicationContext()).episodeDao();

        List<Anime> list = animeDao.getAnimeList_(AnimeWatchStatus.WATCHING);

        // A null or empty list skips scanning, and the worker still reports success.
        if (null != list && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                // Checked once per title, so a cancel takes effect before the next title is
                // started.
                if (isStopped()) break;

                Anime anime = list.get(i);


                final Anime oldAnime = anime;


                // Loads the stored episodes, so the callback has the stored count to compare
                // against.
                oldAnime.setEpisodes(episodeDao._getEpisodes(anime.getName()));


                updateNotification(list.size(), i, anime.getName());

                AnimeData_ animeData = new AnimeData_(
                        new Anime.Callback() {
                            @Override
                            public void onCompleted(Anime anime) {

                                // Only a higher count alerts; an equal or lower count leaves the
                                // notification and the database unchanged.
                                if (anime.getEpisodeCount() > oldAnime.getEpisodeCount()) {
                                    EpisodeScanner.this.createNotification(anime.getName());
                                    // stored, so the next scan does not alert for the same episodes
                                    episodeDao.saveOrUpdate(anime.getEpisodes());
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed fetch is only logged and does not stop the loop over
                                // the remaining titles.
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

        // Success is returned even when the work was stopped or fetches failed.
        return ListenableWorker.Result.success();
    }
}
