/*
 * Serves two roles for an anime screen: as an observer it refreshes the screen's controls from
 * saved anime data, and as an alert click listener it closes the screen.
 */
package com.galrotia.animeboya.activities;

import androidx.lifecycle.Observer;

import com.galrotia.animeboya.models.anime.Anime;

import id.ionbit.ionalert.IonAlert;

public final class AnimeActivityObserver implements Observer, IonAlert.ClickListener {
    public final _AnimeActivity activity;

    /**
     * The mode argument is not stored, so every value behaves the same.
     */
    public AnimeActivityObserver(_AnimeActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(IonAlert ionAlert) {
        activity.finish();
    }

    @Override
    public void onChanged(Object animeData) {
        Anime savedAnime = (Anime) animeData;
        // A null emission leaves the controls untouched; otherwise the watch status, sync button
        // and favourite button are refreshed in that order.
        if (savedAnime != null) {
            activity.initWatchStatus(savedAnime);
            activity.initSyncBtn(savedAnime.isSynced());
            activity.initFavBtn(savedAnime);
        }
    }
}
