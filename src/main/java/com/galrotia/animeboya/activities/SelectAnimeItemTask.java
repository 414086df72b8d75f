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
        // Mode 0 goes through appendMalItem; every other value, not only 1, goes through
        // appendAniListItem with the same anime.
        switch (mode) {
            case 0:
                activity.appendMalItem(anime);
                break;
            default:
                activity.appendAniListItem(anime);
                break;
        }
    }
}
