/*
 * Runnable posted to the main thread that hands a query's LiveData to a Callback; kind chooses
 * which repository deliver method runs, though each of the three simply calls callback.response
 * with the data.
 */
package com.galrotia.animeboya.download.database;

import androidx.lifecycle.LiveData;

public final class DownloadCallbackTask implements Runnable {
    public final int kind;
    public final Callback callback;
    public final LiveData liveData;
    public DownloadCallbackTask(Callback callback, LiveData liveData, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.liveData = liveData;
    }
    @Override
    public final void run() {
        // 0 is used for status queries and 1 for type queries; any other value, which the
        // repository passes as 2, delivers all downloads.
        switch (this.kind) {
            case 0:
                DownloadRepository.deliverStatusDownloads(this.callback, this.liveData);
                return;
            case 1:
                DownloadRepository.deliverTypeDownloads(this.callback, this.liveData);
                return;
            default:
                DownloadRepository.deliverAllDownloads(this.callback, this.liveData);
                return;
        }
    }
}
