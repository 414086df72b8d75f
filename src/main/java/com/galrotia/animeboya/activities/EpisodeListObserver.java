/*
 * Observes a changing episode list and hands each emitted list to the episode adapter's update
 * method.
 */
package com.galrotia.animeboya.activities;

import androidx.lifecycle.Observer;

import com.galrotia.animeboya.adapters._EpisodeAdapter;

import java.util.List;

public final class EpisodeListObserver implements Observer {

    public final int mode;

    public final _EpisodeAdapter adapter;

    public EpisodeListObserver(_EpisodeAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object episodeList) {
        // The switch has only a default branch, so every mode value updates the adapter the same
        // way.
        switch (mode) {
            default:
                adapter.updateEpisode((List) episodeList);
                break;
        }
    }
}
