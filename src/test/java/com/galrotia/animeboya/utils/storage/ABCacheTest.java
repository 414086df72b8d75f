/*
 * Tests ABCache: its values on a fresh install, that it reads and writes the same default
 * SharedPreferences the preference screens use, and that stored values survive a new init until
 * cleared. setUp calls init before getInstance for each test, and one test calls init again to
 * mimic a restart.
 */
package com.galrotia.animeboya.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.galrotia.animeboya.models.anime.Anime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // ABCache needs only a Context
public class ABCacheTest {

    private ABCache cache;

    @Before
    public void setUp() {
        // init comes before getInstance in every test, so the instance is made with this test's
        // application.
        ABCache.init(RuntimeEnvironment.getApplication());
        cache = ABCache.getInstance();
    }

    @Test
    public void onAFreshInstallTheHomeSectionsAreOnAndOtherSettingsOff() {
        // getSettingsBool defaults differ by key. With nothing stored, these home sections and
        // pins read true and the keys below read false.
        for (String key : new String[]{"popular_anime", "recent_sub", "recent_dub", "chinese_sub", "ongoing",
                "watching_pin", "fav_pin", "watched_pin", "paused_anime_pin", "dropped_anime_pin", "watch_later_pin"})
            assertTrue(key, cache.getSettingsBool(key));
        for (String key : new String[]{"darkmode", "scan_episode", "external_player", "fullscreen", "sdcard"})
            assertFalse(key, cache.getSettingsBool(key));
        // first_launch is read through getBool, not getSettingsBool, and is false when unset. A
        // missing string is null and the source index is 0.
        assertFalse(cache.getBool("first_launch"));
        assertNull(cache.getString("ver"));
        assertEquals(0, cache.getSource());
    }

    @Test
    public void thePreferenceScreensAndTheCacheShareOneStore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        cache.saveBool("darkmode", true);
        // A value saved through the cache shows in the default preferences; the next lines check
        // the reverse direction.
        assertTrue(preferences.getBoolean("darkmode", false));

        preferences.edit().putBoolean("recent_dub", false).commit();
        assertFalse(cache.getSettingsBool("recent_dub"));
    }

    @Test
    public void storedValuesOutliveTheInstanceUntilCleared() {
        long position = 3_000_000_000L; // past the int range, as a long video position can be
        cache.saveLong("Some Anime1", position);
        cache.setSource(3);
        cache.saveString("histories", "[]");
        Anime anime = new Anime();
        anime.setName("Some Anime");
        cache.saveActiveAnime(anime);

        ABCache.init(RuntimeEnvironment.getApplication()); // as after a process restart
        ABCache reloaded = ABCache.getInstance();

        assertEquals(position, reloaded.getLong("Some Anime1"));
        assertEquals(3, reloaded.getSource());
        assertEquals("[]", reloaded.getString("histories"));
        // Only the name of the active anime is checked after the reload.
        assertEquals("Some Anime", reloaded.getActiveAnime().getName());

        // clear removes the key, so getString gives null, as for a key never set.
        reloaded.clear("histories");
        assertNull(reloaded.getString("histories"));
    }
}
