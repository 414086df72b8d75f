// Stand-in for the device's media scanner (MediaScannerConnection.scanFile): as on a device it
// answers each path on a thread of its own, with a content Uri in the media store for a file that
// exists and null for one that does not. Robolectric's own shadow only records the paths and never
// answers. A Robolectric shadow: active where @Config(shadows = MediaScanner.class) names it.
package standin.device;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MediaScannerConnection.class)
public class MediaScanner {

    private static final AtomicLong ROWS = new AtomicLong();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) return;
        new Thread(() -> {
            for (String path : paths) {
                callback.onScanCompleted(path, new File(path).exists()
                        ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ROWS.incrementAndGet()) : null);
            }
        }, "media-scanner").start();
    }
}
