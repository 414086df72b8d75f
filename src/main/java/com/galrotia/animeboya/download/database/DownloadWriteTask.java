/*
 * Runnable queued on the single database executor that performs one write on a Download through
 * the repository's static helpers, so the DAO call runs off the calling thread.
 */
package com.galrotia.animeboya.download.database;

import com.galrotia.animeboya.download.models.Download;

public final class DownloadWriteTask implements Runnable {
    public final int kind;
    public final DownloadRepository repository;
    public final Download download;
    public DownloadWriteTask(DownloadRepository repository, Download download, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.download = download;
    }
    @Override
    public final void run() {
        // 0 deletes and 1 updates, while any other value inserts; the repository passes 2 for
        // insert.
        switch (this.kind) {
            case 0:
                DownloadRepository.deleteDownload(this.repository, this.download);
                return;
            case 1:
                DownloadRepository.updateDownload(this.repository, this.download);
                return;
            default:
                DownloadRepository.insertDownload(this.repository, this.download);
        }
    }
}
