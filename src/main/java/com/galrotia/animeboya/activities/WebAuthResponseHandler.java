package com.galrotia.animeboya.activities;

import okhttp3.ResponseBody;
import retrofit2.Callback;

/**
 * AuthActivity's AniList and SIMKL token-exchange callback. After a response or a failure the
 * progress dialog is dismissed on the UI thread, through WebAuthTask.
 */
abstract class WebAuthResponseHandler implements Callback<ResponseBody> {

    final AuthActivity activity;

    WebAuthResponseHandler(AuthActivity activity) {
        this.activity = activity;
    }

    static void dismissAfterResponse(WebAuthResponseHandler handler) {
        handler.activity.dismissProgress();
    }

    static void dismissAfterFailure(WebAuthResponseHandler handler) {
        handler.activity.dismissProgress();
    }
}
