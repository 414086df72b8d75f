/*
 * Receives an observable list of downloads handed back by an asynchronous lookup.
 */
package com.galrotia.animeboya.download.database;

import androidx.lifecycle.LiveData;

import com.galrotia.animeboya.download.models.Download;

import java.util.List;

public interface Callback {
    void response(LiveData<List<Download>> downloads);
}
