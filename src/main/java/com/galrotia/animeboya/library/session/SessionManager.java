package com.galrotia.animeboya.library.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps the sessions of the tracking services ("mal_session", "anilist_session",
 * "simkl_session"), each the raw JSON its token endpoint returned, plus ids stored with them
 * ("anilist_user_id").
 */
public class SessionManager {

    private static SessionManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("library_sessions", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; it keeps the application context, never an activity.
     */
    public static synchronized SessionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new SessionManager(appContext);
        return instance;
    }

    /**
     * True only when the stored session holds a non-empty access_token, so a missing, empty,
     * "null" or unreadable session counts as logged out.
     */
    public boolean isTokenAvailable(String key) {
        return !TextUtils.isEmpty(getAccessToken(key));
    }

    /**
     * The access_token of the stored session, or null when there is none.
     */
    public String getAccessToken(String key) {
        String session = preferences.getString(key, null);
        if (TextUtils.isEmpty(session))
            return null;
        try {
            JsonElement json = JsonParser.parseString(session);
            if (!json.isJsonObject())
                return null;
            JsonElement token = ((JsonObject) json).get("access_token");
            return token != null && token.isJsonPrimitive() ? token.getAsString() : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void save(String key, String session) {
        preferences.edit().putString(key, session).apply();
    }

    public void clear(String key) {
        preferences.edit().remove(key).apply();
    }

    public void saveUserId(String key, int id) {
        preferences.edit().putInt(key, id).apply();
    }

    /**
     * 0 when no id is stored.
     */
    public int getUserId(String key) {
        return preferences.getInt(key, 0);
    }
}
