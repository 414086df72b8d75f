/*
 * Receives the observable single download handed back by an asynchronous lookup.
 */
package com.galrotia.animeboya.download.database;

import androidx.lifecycle.LiveData;

import com.galrotia.animeboya.download.models.Download;

public interface SingleDownloadCallback {
    void response(LiveData<Download> download);
}
