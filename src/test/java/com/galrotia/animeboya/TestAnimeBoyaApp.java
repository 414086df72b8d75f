package com.galrotia.animeboya;

import androidx.appcompat.app.AppCompatDelegate;

import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.database.room.anime.AnimeRoomDatabase;
import com.galrotia.animeboya.download.DownloadManagerHelper;
import com.galrotia.animeboya.download.database.DownloadDatabase;
import com.galrotia.animeboya.download.database.DownloadViewModel;

import java.lang.reflect.Field;

/**
 * The app as each Robolectric test starts it (robolectric.properties): the app's singletons and the
 * night mode are dropped first, so every test starts on a fresh device instead of the last test's
 * databases, which Robolectric has already closed.
 */
public class TestAnimeBoyaApp extends AnimeBoyaApp {

    @Override
    public void onCreate() {
        try {
            for (Field f : new Field[]{AnimeRoomDatabase.class.getDeclaredField("instance"),
                    AniViewModel.class.getDeclaredField("INSTANCE"), DownloadDatabase.class.getDeclaredField("INSTANCE"),
                    DownloadViewModel.class.getDeclaredField("INSTANCE"), DownloadManagerHelper.class.getDeclaredField("INSTANCE")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        super.onCreate();
    }
}
