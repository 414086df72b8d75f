/*
 * Forwards a view click to one of two static handlers on _AnimeActivity, passing the stored
 * activity and the clicked view.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

/**
 * Click listener that forwards clicks to {@link _AnimeActivity}, chosen by mode.
 */
public final class AnimeActivityClickListener implements View.OnClickListener {

    public final _AnimeActivity activity;

    public final int mode;

    public AnimeActivityClickListener(_AnimeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 runs the sync handler; every other value runs the back handler.
        switch (mode) {
            case 0:
                _AnimeActivity.onSyncButtonClick(activity, v);
                break;
            default:
                _AnimeActivity.onBackButtonClick(activity, v);
                break;
        }
    }
}
