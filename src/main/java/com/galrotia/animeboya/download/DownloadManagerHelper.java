package com.galrotia.animeboya.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.models.Download;

import java.io.File;

/**
 * Direct downloads through the system DownloadManager, and the download database the app keeps
 * next to them. One instance for the whole app.
 */
public class DownloadManagerHelper {

    private static DownloadManagerHelper INSTANCE;
    private DownloadViewModel downloadViewModel;

    public static synchronized DownloadManagerHelper getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadManagerHelper();
        }
        return INSTANCE;
    }

    public void initDatabase(Application application) {
        downloadViewModel = DownloadViewModel.getINSTANCE(application);
    }

    /**
     * Null until initDatabase has run.
     */
    public DownloadViewModel getDownloadViewModel() {
        return downloadViewModel;
    }

    public DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues url in DownloadManager to "AnimeBoya Downloads/<dirName>/<fileName>" of the shared
     * Download folder (DownloadManager writes only to the standard folders), and stores its DIRECT
     * row under the id DownloadManager gave it.
     */
    public Download startDownload(DownloadManager dm, String url, String dirName, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AnimeBoya Downloads/" + dirName + "/" + fileName);
        Download download = new Download(url,
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AnimeBoya Downloads/" + dirName).getAbsolutePath(), fileName);
        download.setDownloadId(dm.enqueue(request));
        downloadViewModel.insert(download);
        return download;
    }

    /**
     * Copies the downloaded and total bytes and the status DownloadManager reports into download
     * and returns it: pending, running and paused as they are, successful as COMPLETED, failed as
     * ERROR, and NOT_FOUND when DownloadManager no longer knows the id.
     */
    public Download getDownloadProgress(DownloadManager dm, Download download) {
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(download.getDownloadId()));
        try {
            if (!cursor.moveToFirst()) {
                download.setStatus(DownloadStatus.NOT_FOUND);
                return download;
            }
            download.setDownloadedLength(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            download.setFileLength(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
            switch (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_RUNNING:
                    download.setStatus(DownloadStatus.RUNNING);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    download.setStatus(DownloadStatus.PAUSED);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    download.setStatus(DownloadStatus.COMPLETED);
                    break;
                case DownloadManager.STATUS_FAILED:
                    download.setStatus(DownloadStatus.ERROR);
                    break;
                default:
                    download.setStatus(DownloadStatus.PENDING);
            }
            return download;
        } finally {
            cursor.close();
        }
    }

    /**
     * Cancels the download and deletes its file, finished or not; returns how many were removed.
     */
    public int remove(DownloadManager dm, long downloadId) {
        return dm.remove(downloadId);
    }

    /**
     * DownloadManager has no pause call, so the control column of its own row is set to paused
     * (1). True when the row was changed.
     */
    public boolean pauseDownload(Context context, Download download, Uri contentUri) {
        ContentValues values = new ContentValues();
        values.put("control", 1);
        return context.getContentResolver().update(ContentUris.withAppendedId(
                Uri.parse("content://downloads/my_downloads"), download.getDownloadId()), values, null, null) > 0;
    }

    /**
     * Sets the control column back to run (0). True when the row was changed.
     */
    public boolean resumeDownload(Context context, Download download, Uri contentUri) {
        ContentValues values = new ContentValues();
        values.put("control", 0);
        return context.getContentResolver().update(ContentUris.withAppendedId(
                Uri.parse("content://downloads/my_downloads"), download.getDownloadId()), values, null, null) > 0;
    }

    /**
     * Registers receiver for DownloadManager's download-complete broadcast. That broadcast comes
     * from the system's download provider, another app, so the receiver is exported.
     */
    public void registerDownloadBroadcast(BroadcastReceiver receiver, Context context) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }
}
