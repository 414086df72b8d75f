/*
 * Lets the download screen post either of two actions as a Runnable. The type code fixed at
 * construction decides which one runs.
 */
package com.galrotia.animeboya.fragments;

/**
 * Runnable posted by DownloadFragment; type 0 selects the first handler.
 */
public final class DownloadRunnable implements Runnable {

    public final int type;
    public final DownloadFragment fragment;

    public DownloadRunnable(DownloadFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (type) {
            // 0 selects refreshAdapter, and every other value falls through to runUpdateDownloads.
            case 0:
                fragment.refreshAdapter();
                break;
            default:
                fragment.runUpdateDownloads();
                break;
        }
    }
}
