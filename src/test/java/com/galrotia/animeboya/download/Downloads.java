package com.galrotia.animeboya.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.activities.Screen;
import com.galrotia.animeboya.download.models.Download;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.device.DocumentPicker;

/** What the download tests share: the picked folder, the download rows and the stand-in's media. */
public final class Downloads {

    private Downloads() {
    }

    /** The user grants storage the app's way: its dialog, "Select", then the device's folder picker. */
    public static void pickFolder(BaseActivity activity) {
        activity.RequestSAFPermission(false);
        Screen.tap(Screen.root(Screen.dialog()), "Select");
        DocumentPicker.answer(activity, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A file or folder under "AnimeBoya Downloads" of the picked folder. */
    public static File file(String path) {
        return new File(DocumentPicker.folder(), "AnimeBoya Downloads/" + path);
    }

    /** A file that DownloadManager saved under "AnimeBoya Downloads" of the shared Download folder. */
    public static File direct(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AnimeBoya Downloads/" + path);
    }

    /** The stored download rows, read off the main thread as the app does. */
    public static List<Download> rows() {
        AtomicReference<List<Download>> rows = new AtomicReference<>();
        onWorker(() -> rows.set(DownloadManagerHelper.getINSTANCE().getDownloadViewModel().getAllDownloads()));
        return rows.get();
    }

    private static void onWorker(Runnable task) {
        Thread worker = new Thread(task);
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The segments of an HLS media playlist as the site serves them, joined in playlist order. */
    public static byte[] segments(String playlist) throws Exception {
        String base = playlist.substring(0, playlist.lastIndexOf('/') + 1);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String line : new String(get(playlist), "UTF-8").split("\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) joined.write(get(base + line));
        }
        return joined.toByteArray();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The names in a folder of the picked tree, sorted. */
    public static List<String> names(File folder) {
        List<String> names = new ArrayList<>();
        String[] list = folder.list();
        if (list != null) for (String name : list) names.add(name);
        names.sort(null);
        return names;
    }
}
