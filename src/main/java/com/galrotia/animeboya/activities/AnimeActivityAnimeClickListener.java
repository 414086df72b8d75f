package com.galrotia.animeboya.activities;

import android.view.View;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;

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
        // Mode 0 plays the first episode and 1 opens the watch-status sheet. Any other value goes
        // to the favourite handler, so new modes must be added before default.
        switch (mode) {
            case 0:
                anime.getEpisode(0).setWatched(true);
                anime.setLocalStatus(AnimeWatchStatus.WATCHING);
                activity.saveAnime(anime);
                BaseActivity.startVideoPlayerActivity(0, anime.getEpisode(0).getUrl());
                break;
            case 1:
                activity.initWatchList(anime);
                activity.bottomSheet.show(activity.getSupportFragmentManager(), "WatchStatus");
                break;
            default:
                anime.toggleFavourite();
                activity.saveAnime(anime);
                activity.fav_img.setImageDrawable(activity.getDrawable(anime.isFavourite() ? R.drawable.ic_favorite_enabled : R.drawable.ic_favorite_border));
                BaseActivity.showToast(anime.isFavourite() ? "Added to Favorites" : "Removed from Favorites");
                break;
        }
    }
}
