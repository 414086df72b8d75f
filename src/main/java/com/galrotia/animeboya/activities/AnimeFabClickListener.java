package com.galrotia.animeboya.activities;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrotia.animeboya.models.anime.Anime;

/**
 * Kind 0 (HomeActivity$2$1 with an Anime) opens the watch status for that anime. Kind 1 passes the
 * button to MoreAnimeActivity.handleFabClick.
 */
public final class AnimeFabClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public AnimeFabClickListener(MoreAnimeActivity target, FloatingActionButton payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    public AnimeFabClickListener(HomeActivity$2$1 target, Anime payload) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // The casts rely on each constructor pairing kind with matching target and payload types.
        switch (kind) {
            case 0:
                HomeActivity$2$1.openWatchStatus((HomeActivity$2$1) this.target, (Anime) this.payload, view);
                break;
            default:
                MoreAnimeActivity.handleFabClick((MoreAnimeActivity) this.target, (FloatingActionButton) this.payload, view);
                break;
        }
    }
}
