/*
 * Routes clicks from the video player control bar to _VideoPlayerActivity. initAfterSuccess
 * creates one instance per button with indices 0 to 6, and onClick calls the matching static entry
 * point, except for index 3, which calls startWebPlayer directly.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

public final class VideoPlayerClickListener implements View.OnClickListener {

    public final int index;
    public final _VideoPlayerActivity activity;

    public VideoPlayerClickListener(_VideoPlayerActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The order must match initAfterSuccess: 0 quality, 1 skip opening, 2 playback speed, 3
        // web player, 4 back and 5 next episode. Index 6 and any other value play the previous
        // episode.
        switch (index) {
            case 0:
                _VideoPlayerActivity.onQualityClick(this.activity, view);
                break;
            case 1:
                _VideoPlayerActivity.onSkipOpeningClick(this.activity, view);
                break;
            case 2:
                _VideoPlayerActivity.onPlaybackSpeedClick(this.activity, view);
                break;
            case 3:
                this.activity.startWebPlayer(view);
                break;
            case 4:
                _VideoPlayerActivity.onBackClick(this.activity, view);
                break;
            case 5:
                _VideoPlayerActivity.onNextEpisodeClick(this.activity, view);
                break;
            default:
                _VideoPlayerActivity.onPreviousEpisodeClick(this.activity, view);
                break;
        }
    }
}
