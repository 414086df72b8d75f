/*
 * Bridges two asynchronous results to the adapter: response receives the LiveData from the view
 * model query, and onChanged receives each list that LiveData emits.
 */
package com.galrotia.animeboya.download.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.galrotia.animeboya.download.database.Callback;
import com.galrotia.animeboya.download.models.Download;

import java.util.List;

public final class DownloadAdapterListener implements Callback, Observer {
    public final DownloadAdapter adapter;

    public DownloadAdapterListener(DownloadAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void response(LiveData liveData) {
        DownloadAdapter.handleLiveData(adapter, liveData);
    }

    @Override
    public void onChanged(Object downloads) {
        // The raw Observer hands over an Object, which is cast to the download list.
        DownloadAdapter.handleDownloadList(adapter, (List<Download>) downloads);
    }
}
