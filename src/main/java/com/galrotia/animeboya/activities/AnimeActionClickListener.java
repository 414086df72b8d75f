/*
 * One click listener class stands in for three click handlers. The constructor that is called
 * fixes a kind code and the target object, and onClick switches on that code to cast the target
 * back and call the matching method. An Anime target opens that anime's screen through
 * BaseActivity.startAnimeActivity.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

import com.galrotia.animeboya.models.anime.Anime;

public final class AnimeActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public AnimeActionClickListener(WebPlayerActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public AnimeActionClickListener(MoreAnimeActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public AnimeActionClickListener(Anime target) {
        this.kind = 0;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kind 2 has no label of its own, so it and any other value reach the WebPlayerActivity
        // branch.
        switch (kind) {
            case 0:
                BaseActivity.startAnimeActivity((Anime) this.target);
                break;
            case 1:
                ((MoreAnimeActivity) this.target).onFilterButtonClick(view);
                break;
            default:
                ((WebPlayerActivity) this.target).toggleViewsOnFabClick(view);
                break;
        }
    }
}
