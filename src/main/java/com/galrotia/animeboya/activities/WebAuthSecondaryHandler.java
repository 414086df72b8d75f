package com.galrotia.animeboya.activities;

/**
 * AuthActivity's MyAnimeList token-exchange callback, the one WebAuthSecondaryTask names: a
 * WebAuthResponseHandler, dismissing the progress dialog the same way.
 */
abstract class WebAuthSecondaryHandler extends WebAuthResponseHandler {

    WebAuthSecondaryHandler(AuthActivity activity) {
        super(activity);
    }
}
