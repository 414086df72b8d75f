package com.galrotia.animeboya.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts downloads and holds the file helpers they use: DocumentFile helpers for the directory
 * the user picked, and plain path helpers for File storage.
 */
public class DownloadUtil {

    /**
     * Ids of segmented downloads: the current time in milliseconds, raised by one where two
     * downloads start within the same millisecond, so every one is unique.
     */
    private static final AtomicLong lastDownloadId = new AtomicLong();

    /**
     * The one entry point for a download. An HLS playlist (.m3u8) becomes a SEGMENTED row that
     * _HlsDownloader fetches off the main thread into "AnimeBoya Downloads/<anime>/<episode>.ts"
     * of the picked directory. Any other link becomes a DIRECT row in DownloadManager, saved as
     * "<episode>" with the link's extension, or ".mp4" when the link has none. referer is the page
     * the link was scraped from; HLS requests send it.
     */
    public static void download(Activity activity, String url, String referer, String episodeName, String animeName) {
        Context context = activity.getApplicationContext();
        DownloadManagerHelper dmHelper = DownloadManagerHelper.getINSTANCE();
        // a name is one level of the folder tree, so it may not hold a "/"
        String fileName = episodeName.replace("/", "-");
        String folderName = animeName.replace("/", "-");
        if (getNameFromUrl(url, true).toLowerCase(Locale.ROOT).endsWith(".m3u8")) {
            Download download = new Download(url, "AnimeBoya Downloads/" + folderName, fileName + ".ts", DownloadType.SEGMENTED);
            download.setDownloadId(lastDownloadId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
            DownloadViewModel viewModel = dmHelper.getDownloadViewModel();
            viewModel.insert(download);
            HlsDownloadTask task = new HlsDownloadTask(context, download, referer, viewModel);
            // registered before the download is queued, so a queued download can be cancelled too
            IntentFilter filter = new IntentFilter("CANCEL_DOWNLOAD");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(task, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(task, filter);
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(task);
        } else {
            String extension = getNameFromUrl(url, true).substring(getNameFromUrl(url, false).length());
            dmHelper.startDownload(dmHelper.getDownloadManager(context), url, folderName,
                    fileName + (extension.isEmpty() ? ".mp4" : extension));
        }
    }

    /**
     * The directory tree the user picked (saved as "pickedDir" by BaseActivity), or null when none
     * was picked.
     */
    public static DocumentFile getPickedDirectory(Context context) {
        String pickedDir = ABCache.getInstance().getString("pickedDir");
        if (TextUtils.isEmpty(pickedDir)) return null;
        return DocumentFile.fromTreeUri(context, Uri.parse(pickedDir));
    }

    /**
     * The child directory of that name, created when it does not exist yet.
     */
    public static DocumentFile createDirectory(DocumentFile parent, String name) {
        DocumentFile directory = parent.findFile(name);
        if (directory != null && directory.isDirectory()) return directory;
        return parent.createDirectory(name);
    }

    /**
     * Each "/"-separated level of relativePath below root, found or created; returns the last one.
     */
    public static DocumentFile createNestedDirectory(DocumentFile root, String relativePath) {
        DocumentFile directory = root;
        for (String name : relativePath.split("/")) {
            if (!name.isEmpty()) directory = createDirectory(directory, name);
        }
        return directory;
    }

    /**
     * The file of that name in directory; an existing one is returned as it is. Created as
     * application/octet-stream so that no extension is added to the name.
     */
    public static DocumentFile createFile(DocumentFile directory, String name) {
        DocumentFile file = directory.findFile(name);
        if (file != null) return file;
        return directory.createFile("application/octet-stream", name);
    }

    /**
     * True when the directory exists afterwards, including when it existed before.
     */
    public static boolean createDirectory(String path) {
        File directory = new File(path);
        return directory.isDirectory() || directory.mkdirs();
    }

    /**
     * True when the file exists afterwards, including when it existed before.
     */
    public static boolean createFile(String directory, String name) throws IOException {
        File file = new File(directory, name);
        return file.exists() || file.createNewFile();
    }

    /**
     * Deletes the children first, then the file or directory itself; returns whether that last
     * delete succeeded.
     */
    public static boolean deleteRecursive(DocumentFile file) {
        if (file.isDirectory()) {
            for (DocumentFile child : file.listFiles()) deleteRecursive(child);
        }
        return file.delete();
    }

    public static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        return file.delete();
    }

    /**
     * Sizes below 1024 bytes are shown in bytes ("512 B"), larger ones with one decimal in the
     * largest unit that keeps the number at 1 or more ("1.5 KB", "12.3 MB"). A negative size is
     * one that is not known yet, such as DownloadManager's -1 before the download starts.
     */
    public static String getSize(long bytes) {
        if (bytes < 0) return "Unknown";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) return bytes + " B";
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * The length of the file at that path, or 0 when there is no such file.
     */
    public static long verifyExistingFile(String absolutePath) {
        File file = new File(absolutePath);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * The last path segment of url, decoded and without the query; with withExtension false the
     * part from its last "." is dropped. A url without a path gives "".
     */
    public static String getNameFromUrl(String url, boolean withExtension) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return withExtension || dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * Runs one _HlsDownloader on a background thread and answers the CANCEL_DOWNLOAD broadcast
     * that carries its download_id: its row is removed at once, the download stops before its
     * next segment, and its temp folder and output are removed when it ends. A failed download is
     * removed the same way.
     */
    private static class HlsDownloadTask extends BroadcastReceiver implements Runnable {
        private final Context context;
        private final Download download;
        private final String referer;
        private final DownloadViewModel viewModel;
        private volatile boolean cancelled;
        private volatile _HlsDownloader downloader;

        HlsDownloadTask(Context context, Download download, String referer, DownloadViewModel viewModel) {
            this.context = context;
            this.download = download;
            this.referer = referer;
            this.viewModel = viewModel;
        }

        @Override
        public void run() {
            try {
                if (cancelled) return;
                downloader = new _HlsDownloader(download, referer, viewModel, context);
                if (!cancelled) downloader.download();
            } catch (Exception e) {
                e.printStackTrace();
                removeFiles();
                viewModel.delete(download);
            } finally {
                context.unregisterReceiver(this);
                if (cancelled) removeFiles();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra("download_id", -1) != download.getDownloadId()) return;
            cancelled = true;
            _HlsDownloader hlsDownloader = downloader;
            if (hlsDownloader != null) hlsDownloader.cancel();
            viewModel.delete(download);
        }

        private void removeFiles() {
            _HlsDownloader hlsDownloader = downloader;
            if (hlsDownloader == null) return;
            if (hlsDownloader.getTempDir() != null) deleteRecursive(hlsDownloader.getTempDir());
            if (hlsDownloader.getFile() != null) deleteRecursive(hlsDownloader.getFile());
        }
    }
}
