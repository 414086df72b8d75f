/*
 * Holds the app's AniList client credentials and builds the browser URL that starts its
 * authorization-code sign-in; every member is static, so nothing needs creating first.
 */
package com.galrotia.animeboya.library.anilist;

import android.net.Uri;

/**
 * This app's AniList registration and the authorize URL of its code grant.
 */
public class AniListAuthObject {

    private static final String CLIENT_ID = "6342";
    private static final String SECRET = "q8Wm2ZtR5xKc7VbN1yHs4LpD9fGj3AeU6oIr0TnB";
    private static final String REDIRECT_URI = "com.galrotia.animeboya.auth://callback";

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static String getSecret() {
        return SECRET;
    }

    public static String getAuthUrl() {
        // The redirect URI is percent-encoded so its colon and slashes stay inside one query
        // value.
        return "https://anilist.co/api/v2/oauth/authorize?client_id=" + CLIENT_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
                + "&response_type=code";
    }
}
