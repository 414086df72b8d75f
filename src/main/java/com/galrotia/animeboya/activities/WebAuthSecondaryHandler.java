package com.galrotia.animeboya.activities;

import okhttp3.ResponseBody;
import retrofit2.Callback;

/**
 * AuthActivity's MyAnimeList token-exchange callback. After a response or a failure the progress
 * dialog is dismissed on the UI thread, through WebAuthSecondaryTask.
 */
abstract class WebAuthSecondaryHandler implements Callback<ResponseBody> {

    final AuthActivity activity;

    WebAuthSecondaryHandler(AuthActivity activity) {
        this.activity = activity;
    }

    static void dismissAfterResponse(WebAuthSecondaryHandler handler) {
        handler.activity.dismissProgress();
    }

    static void dismissAfterFailure(WebAuthSecondaryHandler handler) {
        handler.activity.dismissProgress();
    }
}
