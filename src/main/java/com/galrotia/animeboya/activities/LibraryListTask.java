/*
 * Runnable that applies a library list result through static handlers on LibraryListCallback: mode
 * 0 applies a response, and any other value applies a failure.
 */
package com.galrotia.animeboya.activities;

public final class LibraryListTask implements Runnable {

    public final int mode;

    public final LibraryListCallback activity;

    public LibraryListTask(LibraryListCallback activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                LibraryListCallback.applyResponse(activity);
                break;
            default:
                LibraryListCallback.applyFailure(activity);
                break;
        }
    }
}
