package com.galrotia.animeboya.activities;

import androidx.lifecycle.Observer;

import com.galrotia.animeboya.models.anime.Anime;

import id.ionbit.ionalert.IonAlert;

public final class AnimeActivityObserver implements Observer, IonAlert.ClickListener {
    public final _AnimeActivity activity;

    public AnimeActivityObserver(_AnimeActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(IonAlert ionAlert) {
        // The clicked alert is handed on to the activity along with the click.
        _AnimeActivity.finishOnAlertDismiss(activity, ionAlert);
    }

    @Override
    public void onChanged(Object animeData) {
        // Each posted value must be an Anime; the cast throws on any other type.
        _AnimeActivity.onAnimeReloaded(activity, (Anime) animeData);
    }
}
