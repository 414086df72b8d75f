// Stand-in for the device's download service (DownloadManager and its provider behind
// content://downloads). Robolectric's own shadow only records each request; this one also does the
// work, as the device would: each enqueued request is fetched through the JVM (so the sites
// stand-in answers, with the request's headers) into its destination file, at a slow network's
// pace, -Dstandin.device.download.rate bytes a second (2048 by default), so that a run can see it
// running. DownloadManager.query reports it pending, running with its bytes so far and its total
// size, paused, then successful, or failed on an HTTP error or a dead host; at its end
// ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID goes to the app. remove(id) stops the download
// and deletes its file. The control column of content://downloads/my_downloads/<id> pauses (1) and
// resumes (0) it. A Robolectric shadow: active where @Config(shadows = DownloadProvider.class)
// names it.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(DownloadManager.class)
public class DownloadProvider extends ShadowDownloadManager {

    private static final Map<Long, Transfer> TRANSFERS = new ConcurrentHashMap<>();

    @Override
    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        Robolectric.setupContentProvider(Control.class, "downloads");
        Transfer transfer = new Transfer(id, shadowOf(request));
        TRANSFERS.put(id, transfer);
        transfer.start();
        return id;
    }

    @Override
    @Implementation
    protected int remove(long... ids) {
        for (long id : ids) {
            Transfer transfer = TRANSFERS.remove(id);
            if (transfer != null) transfer.stopAndDelete();
        }
        return super.remove(ids);
    }

    @Resetter
    public static void reset() {
        for (Transfer transfer : TRANSFERS.values()) transfer.stopAndDelete();
        TRANSFERS.clear();
        ShadowDownloadManager.reset();
    }

    /** One request fetched on a thread of its own. */
    private static final class Transfer extends Thread {
        private final long id;
        private final ShadowRequest request;
        private boolean paused;
        private boolean stopped;

        Transfer(long id, ShadowRequest request) {
            super("download-" + id);
            this.id = id;
            this.request = request;
        }

        @Override
        public void run() {
            File file = new File(request.getDestination().getPath());
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                for (Pair<String, String> header : request.getRequestHeaders()) connection.addRequestProperty(header.first, header.second);
                if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
                report(DownloadManager.STATUS_RUNNING, 0, connection.getContentLengthLong());
                file.getParentFile().mkdirs();
                int rate = Integer.getInteger("standin.device.download.rate", 2048);
                byte[] buffer = new byte[Math.max(1, rate / 4)];
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (!awaitRun()) return;
                        out.write(buffer, 0, n);
                        done += n;
                        report(DownloadManager.STATUS_RUNNING, done, -1);
                        Thread.sleep(n * 1000L / rate);
                    }
                }
                status = DownloadManager.STATUS_SUCCESSFUL;
            } catch (IOException e) {
                status = DownloadManager.STATUS_FAILED;
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (stopped) return;
                report(status, -1, -1);
            }
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(complete));
        }

        /** Status and sizes as query reads them (under its lock); -1 leaves a size as it is. */
        private void report(int status, long bytes, long total) {
            synchronized (ShadowDownloadManager.class) {
                request.setStatus(status);
                if (bytes >= 0) request.setBytesSoFar(bytes);
                if (total >= 0) request.setTotalSize(total);
            }
        }

        /** Waits while paused; false once the download is stopped. */
        private synchronized boolean awaitRun() throws InterruptedException {
            while (paused && !stopped) wait();
            return !stopped;
        }

        synchronized boolean control(boolean pause) {
            if (stopped || request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) return false;
            paused = pause;
            report(pause ? DownloadManager.STATUS_PAUSED : DownloadManager.STATUS_RUNNING, -1, -1);
            notifyAll();
            return true;
        }

        void stopAndDelete() {
            synchronized (this) {
                stopped = true;
                notifyAll();
            }
            interrupt();
            try {
                join(5000);
            } catch (InterruptedException ignored) {
            }
            new File(request.getDestination().getPath()).delete();
        }
    }

    /** The download service's rows, content://downloads/my_downloads/<id>: an update of their control column pauses or resumes. */
    public static class Control extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            Transfer transfer = TRANSFERS.get(Long.parseLong(uri.getLastPathSegment()));
            Integer control = values.getAsInteger("control");
            return transfer != null && control != null && transfer.control(control == 1) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
