/*
 * One object handles both the library list's pull-to-refresh and its end-of-list signal,
 * forwarding each to the fragment.
 */
package com.galrotia.animeboya.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.utils.RecyclerViewHelper;

/**
 * Combined refresh and end-of-list listener for LibraryListFragment.
 */
public final class LibraryListListener implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewHelper.Listener {

    public final LibraryListFragment fragment;

    public LibraryListListener(LibraryListFragment fragment, int type) {
        this.fragment = fragment;
    }

    @Override
    public void onEndReach(int page) {
        // The page number from RecyclerViewHelper is passed on unchanged.
        fragment.handleEndReached(page);
    }

    @Override
    public void onRefresh() {
        fragment.reloadFromStart();
    }
}
