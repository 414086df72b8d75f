/*
 * Lets one observer class feed any of the home screen's six watch lists. The type code chosen at
 * construction decides which fragment method receives each emitted list.
 */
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
        // The raw cast checks only that the value is a List. Element types are not checked here.
        List watchList = (List) list;
        switch (type) {
            // Codes are 0 continue watching, 1 favourites, 2 completed, 3 paused and 4 dropped.
            // Every other value, such as 5 or -1, goes to the planning list.
            case 0:
                fragment.addContinueWatching(watchList);
                break;
            case 1:
                fragment.addFavouritesList(watchList);
                break;
            case 2:
                fragment.addCompletedList(watchList);
                break;
            case 3:
                fragment.addPausedList(watchList);
                break;
            case 4:
                fragment.addDroppedList(watchList);
                break;
            default:
                fragment.addPlanningList(watchList);
                break;
        }
    }
}
