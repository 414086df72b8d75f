package com.galrotia.animeboya.library.simkl;

import android.net.Uri;

/**
 * This app's SIMKL registration and the authorize URL of its code grant. The client id is also the
 * simkl-api-key every API call sends.
 */
public class SimklAuthObject {

    private static final String CLIENT_ID = "3b8e61f0c2d94a7e95b1f4c6d0a2e8b7c9d1f3a5b7e9c1d3f5a7b9c1e3d5f7a9";
    private static final String SECRET = "d4f6a8c0e2b4d6f8a0c2e4b6d8f0a2c4e6b8d0f2a4c6e8b0d2f4a6c8e0b2d4f6";
    private static final String REDIRECT_URI = "com.galrotia.animeboya.auth://callback";

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static String getSecret() {
        return SECRET;
    }

    public static String getAuthUrl() {
        return "https://simkl.com/oauth/authorize?response_type=code&client_id=" + CLIENT_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI);
    }
}
