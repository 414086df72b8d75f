/*
 * One object acts as the episode screen's LiveData observer, its episode item click handler and
 * its refresh handler. Each callback is forwarded to the fragment with its arguments unchanged.
 */
package com.galrotia.animeboya.fragments;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.adapters._EpisodeAdapter;
import com.galrotia.animeboya.models.anime.Episode;

import java.util.List;

/**
 * Combined LiveData observer, episode click and refresh listener for EpisodesFragment.
 */
public final class EpisodesListener
        implements Observer,
                   _EpisodeAdapter.OnClick,
                   SwipeRefreshLayout.OnRefreshListener {

    public final EpisodesFragment fragment;

    public EpisodesListener(EpisodesFragment fragment, int type) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object episodes) {
        // The raw Observer receives an Object. A value that is not a List throws
        // ClassCastException here, and the element type is not checked at this point.
        fragment.updateEpisodes((List<Episode>) episodes);
    }

    @Override
    public void onClick(int arrPos, Episode episode) {
        // arrPos and the episode pass through exactly as the adapter reports them.
        fragment.open(arrPos, episode);
    }

    @Override
    public void onRefresh() {
        fragment.initEpisodeList();
    }
}
