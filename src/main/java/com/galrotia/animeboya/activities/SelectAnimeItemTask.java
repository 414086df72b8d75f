package com.galrotia.animeboya.activities;

import com.galrotia.animeboya.models.anime.Anime;

public final class SelectAnimeItemTask implements Runnable {
    public final int mode;

    public final SelectAnimeActivity activity;

    public final Anime anime;

    public SelectAnimeItemTask(SelectAnimeActivity activity, Anime anime, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.anime = anime;
    }

    @Override
    public final void run() {
        // Mode 0 goes through addMalAnime; every other value, not only 1, goes through
        // addAniListAnime with the same anime.
        switch (mode) {
            case 0:
                SelectAnimeActivity.addMalAnime(activity, anime);
                break;
            default:
                SelectAnimeActivity.addAniListAnime(activity, anime);
                break;
        }
    }
}
