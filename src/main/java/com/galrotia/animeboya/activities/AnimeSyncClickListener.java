/*
 * Maps a view click to one of five AnimeSyncActivity handlers by the index fixed at construction.
 * This lets a single class serve the delete, select-anime, sync, watch-status and score controls.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

public final class AnimeSyncClickListener implements View.OnClickListener {

    public final int index;
    public final AnimeSyncActivity activity;

    public AnimeSyncClickListener(AnimeSyncActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 3 are matched explicitly, while 4 and any other value, negatives included,
        // fall through to onScoreClick.
        switch (index) {
            case 0:
                this.activity.onDeleteClick(view);
                break;
            case 1:
                this.activity.onSelectAnimeClick(view);
                break;
            case 2:
                this.activity.onSyncClick(view);
                break;
            case 3:
                this.activity.onWatchStatusClick(view);
                break;
            default:
                this.activity.onScoreClick(view);
                break;
        }
    }
}
