package com.galrotia.animeboya.fragments;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * LiveData observer for HomeFragment's lists; the type selects which handler receives the data.
 */
public final class HomeDataObserver implements Observer {

    public final int type;
    public final HomeFragment fragment;

    public HomeDataObserver(HomeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object list) {
        // Unchecked cast from the raw Observer; a non-list value throws ClassCastException here.
        List watchList = (List) list;
        // Types 0 to 4 map to continue watching, favourites, completed, paused and dropped. Any
        // other value, negatives included, goes to planning.
        switch (type) {
            case 0:
                HomeFragment.onContinueWatchingLoaded(fragment, watchList);
                break;
            case 1:
                HomeFragment.onFavouritesLoaded(fragment, watchList);
                break;
            case 2:
                HomeFragment.onCompletedLoaded(fragment, watchList);
                break;
            case 3:
                HomeFragment.onPausedLoaded(fragment, watchList);
                break;
            case 4:
                HomeFragment.onDroppedLoaded(fragment, watchList);
                break;
            default:
                HomeFragment.onPlanningLoaded(fragment, watchList);
                break;
        }
    }
}
