package com.galrotia.animeboya.download.database;

import android.content.Context;

import com.galrotia.animeboya.utils.multiprocess.MainThreadExecutor;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for the download store. DownloadDatabase_Impl supplies downloadDao and the schema for the
 * single downloads table.
 */
public abstract class DownloadDatabase extends RoomDatabase {
    public abstract DownloadDao downloadDao();

    private static final int NUMBER_OF_THREADS = 1;
    /**
     * One thread runs queued repository work, so the calls that hand off to it return before the
     * database is touched, and writes queued back to back run in that order (a failed download's
     * delete cannot overtake its insert).
     */
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
    public static MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    private static volatile DownloadDatabase INSTANCE;
    /**
     * Double-checked lock. The volatile read skips locking once the instance exists, and the inner
     * check stops two threads from each building one. The application context is used so no
     * shorter-lived context is kept.
     */
    public static DownloadDatabase getDatabase(final Context context){
        if (INSTANCE == null) {
            synchronized (DownloadDatabase.class) {
                if (INSTANCE == null) {
                    RoomDatabase.Builder<DownloadDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                                    DownloadDatabase.class, "download_database");
                    builder.fallbackToDestructiveMigration();
                    INSTANCE = builder.build();
                }

            }
        }
        return INSTANCE;
    }
}
