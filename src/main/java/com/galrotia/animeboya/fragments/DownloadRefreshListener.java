/*
 * Routes a pull-to-refresh gesture to one of two download-screen actions, picked by a type code
 * stored when the listener is created.
 */
package com.galrotia.animeboya.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh listener for DownloadFragment; type 0 selects the first handler.
 */
public final class DownloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final int type;
    public final DownloadFragment fragment;

    public DownloadRefreshListener(DownloadFragment fragment, int type) {
        this.type     = type;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (type) {
            // Type 0 calls runInitDownloadedItems. Any other value, not just 1, calls
            // runRefreshUpdate.
            case 0:
                fragment.runInitDownloadedItems();
                break;
            default:
                fragment.runRefreshUpdate();
                break;
        }
    }
}
