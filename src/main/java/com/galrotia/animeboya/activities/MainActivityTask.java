/*
 * Runnable that calls one of three _MainActivity methods, chosen by the mode given at
 * construction, so the same class can be posted for different startup steps.
 */
package com.galrotia.animeboya.activities;

public final class MainActivityTask implements Runnable {

    public final int mode;

    public final _MainActivity activity;

    public MainActivityTask(_MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 checks for an update, 1 launches home, and any other value starts the app.
        switch (mode) {
            case 0:
                activity.checkForUpdate();
                break;
            case 1:
                activity.launchHome();
                break;
            default:
                activity.startApp();
                break;
        }
    }
}
