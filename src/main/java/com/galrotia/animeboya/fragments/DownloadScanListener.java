/*
 * Carries a download record into a media-scan completion callback, so the download screen can
 * carry on once the scanner reports the file's path and content Uri.
 */
package com.galrotia.animeboya.fragments;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galrotia.animeboya.download.models.Download;

/**
 * Media scan callback for DownloadFragment; type 0 selects the first handler.
 */
public final class DownloadScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final int type;
    public final DownloadFragment fragment;
    public final Download download;

    public DownloadScanListener(DownloadFragment fragment, Download download, int type) {
        this.type = type;
        this.fragment = fragment;
        // The download is captured here because the scanner callback supplies only the path and
        // Uri.
        this.download = download;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        switch (type) {
            // Type 0 calls pauseFromClick and any other value calls resumeFromPause. Both receive
            // the captured download plus the scanner's path and Uri.
            case 0:
                fragment.pauseFromClick(download, path, uri);
                break;
            default:
                fragment.resumeFromPause(download, path, uri);
                break;
        }
    }
}
