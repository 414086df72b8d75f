package com.galrotia.animeboya.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's one key-value store: settings, flags, the active anime, the source and cached data.
 * Everything lives in the default SharedPreferences, so the preference screens and this class
 * read and write the same values.
 */
public class ABCache {

    private static final String ACTIVE_ANIME_KEY = "active_anime";

    /**
     * Settings that gate the home screen sections. The home screen preferences declare them on by
     * default, so an unset key reads as true; every other setting reads as false until set.
     */
    private static final Set<String> DEFAULT_ON_SETTINGS = new HashSet<>(Arrays.asList(
            ABConstants.Settings.POPULAR_ANIME_KEY,
            ABConstants.Settings.RECENT_SUB_KEY,
            ABConstants.Settings.RECENT_DUB_KEY,
            ABConstants.Settings.CHINESE_ANIME_KEY,
            ABConstants.Settings.ONGOING_ANIME_KEY,
            ABConstants.Settings.PIN_WATCHING_KEY,
            ABConstants.Settings.PIN_FAV_KEY,
            ABConstants.Settings.PIN_WATCHED_KEY,
            ABConstants.Settings.PIN_PAUSED_KEY,
            ABConstants.Settings.PIN_DROPPED_KEY,
            ABConstants.Settings.PIN_WATCH_LATER_KEY));

    private static ABCache instance;

    private final SharedPreferences preferences;

    private Anime activeAnime;

    private ABCache(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        instance = new ABCache(context.getApplicationContext());
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static ABCache getInstance() {
        return instance;
    }

    /**
     * Reads a setting written by the preference screens, with the default they declare.
     */
    public boolean getSettingsBool(String key) {
        return preferences.getBoolean(key, DEFAULT_ON_SETTINGS.contains(key));
    }

    public boolean getBool(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stored as a long, since the player saves its position in milliseconds; 0 when unset.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * The id of the selected anime source (ABConstants.Sources); 0 when unset.
     */
    public int getSource() {
        return preferences.getInt(ABConstants.Settings.SOURCE_KEY, 0);
    }

    public void setSource(int source) {
        preferences.edit().putInt(ABConstants.Settings.SOURCE_KEY, source).apply();
    }

    /**
     * The anime the user opened last. It is kept in memory and also stored, so it is still there
     * when the process was restarted.
     */
    public Anime getActiveAnime() {
        if (activeAnime == null) {
            String json = preferences.getString(ACTIVE_ANIME_KEY, null);
            if (!TextUtils.isEmpty(json))
                activeAnime = new Gson().fromJson(json, Anime.class);
        }
        return activeAnime;
    }

    public void saveActiveAnime(Anime anime) {
        activeAnime = anime;
        preferences.edit().putString(ACTIVE_ANIME_KEY, anime == null ? null : new Gson().toJson(anime)).apply();
    }

    public void clear(String key) {
        preferences.edit().remove(key).apply();
    }
}
