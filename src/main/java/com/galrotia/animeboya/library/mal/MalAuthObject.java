package com.galrotia.animeboya.library.mal;

import android.net.Uri;
import android.text.TextUtils;

import com.galrotia.animeboya.utils.storage.ABCache;

import java.security.SecureRandom;

/**
 * This app's MyAnimeList registration and its OAuth2 sign-in with PKCE. MyAnimeList supports only
 * the "plain" method, so the challenge in the authorize URL is the verifier itself.
 */
public class MalAuthObject {

    private static final String CLIENT_ID = "6f1d2c9a8b7e4f3a5c0d1e2f3a4b5c6d";
    private static final String REDIRECT_URI = "com.galrotia.animeboya.auth://callback";
    /**
     * The verifier is stored because the process may die while the browser is open, and the token
     * call must send the verifier the authorize URL carried.
     */
    private static final String CODE_VERIFIER_KEY = "mal_code_verifier";
    private static final String VERIFIER_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static String getCodeVerifier() {
        String verifier = ABCache.getInstance().getString(CODE_VERIFIER_KEY);
        return TextUtils.isEmpty(verifier) ? newCodeVerifier() : verifier;
    }

    /**
     * Each sign-in starts with a new verifier.
     */
    public static String getAuthUrl() {
        return "https://myanimelist.net/v1/oauth2/authorize?response_type=code"
                + "&client_id=" + CLIENT_ID
                + "&code_challenge=" + newCodeVerifier()
                + "&code_challenge_method=plain"
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI);
    }

    /**
     * 128 characters from the unreserved set, the longest verifier PKCE allows.
     */
    private static String newCodeVerifier() {
        SecureRandom random = new SecureRandom();
        StringBuilder verifier = new StringBuilder();
        for (int i = 0; i < 128; i++)
            verifier.append(VERIFIER_CHARS.charAt(random.nextInt(VERIFIER_CHARS.length())));
        ABCache.getInstance().saveString(CODE_VERIFIER_KEY, verifier.toString());
        return verifier.toString();
    }
}
