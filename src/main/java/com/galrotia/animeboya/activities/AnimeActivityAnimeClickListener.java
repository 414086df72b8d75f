/*
 * Routes a view click to one of three static handlers on _AnimeActivity. It passes along the
 * stored activity, the stored anime and the clicked view, and the mode fixed at construction picks
 * the handler.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

import com.galrotia.animeboya.models.anime.Anime;

/**
 * Variant of {@link AnimeActivityClickListener} that also carries the anime
 * the click pertains to.
 */
public final class AnimeActivityAnimeClickListener implements View.OnClickListener {

    public final _AnimeActivity activity;

    public final Anime anime;

    public final int mode;

    public AnimeActivityAnimeClickListener(_AnimeActivity activity, Anime anime, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.anime = anime;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 plays the first episode and mode 1 opens the watch status sheet; any other value,
        // not only 2, runs the favourite handler.
        switch (mode) {
            case 0:
                _AnimeActivity.playFirstEpisode(activity, anime, v);
                break;
            case 1:
                _AnimeActivity.showWatchStatusSheet(activity, anime, v);
                break;
            default:
                _AnimeActivity.onFavouriteClick(activity, anime, v);
                break;
        }
    }
}
