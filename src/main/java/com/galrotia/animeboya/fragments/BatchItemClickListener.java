/*
 * Adapts a list's item-click callback to the batch download fragment. Each click goes through with
 * its arguments unchanged, together with the url array captured at construction.
 */
package com.galrotia.animeboya.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to BatchDownloadFragment.
 */
public final class BatchItemClickListener implements AdapterView.OnItemClickListener {
    public final BatchDownloadFragment fragment;
    public final String[] urls;

    public BatchItemClickListener(BatchDownloadFragment fragment, String[] urls) {
        this.fragment = fragment;
        // The array is kept by reference, so any later change to its contents shows up in later
        // clicks.
        this.urls = urls;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.retryItem(urls, parent, view, position, id);
    }
}
