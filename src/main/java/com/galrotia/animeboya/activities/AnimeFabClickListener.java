/*
 * Bundles a target activity with a payload so that one listener class can serve two buttons.
 * onClick casts both fields back according to kind, and it forwards the clicked view only in the
 * MoreAnimeActivity case.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrotia.animeboya.models.anime.Anime;

/**
 * Kind 0 (HomeActivity with an Anime) opens the watch status for that anime. Kind 1 passes the
 * button to MoreAnimeActivity.onClearButtonClick.
 */
public final class AnimeFabClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    /**
     * Holds an Anime for kind 0 and a FloatingActionButton for kind 1. The casts in onClick rely
     * on this pairing, which only the two constructors set.
     */
    public final Object payload;

    public AnimeFabClickListener(MoreAnimeActivity target, FloatingActionButton payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    public AnimeFabClickListener(HomeActivity target, Anime payload) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((HomeActivity) this.target).initWatchList((Anime) this.payload);
                break;
            default:
                ((MoreAnimeActivity) this.target).onClearButtonClick((FloatingActionButton) this.payload, view);
                break;
        }
    }
}
