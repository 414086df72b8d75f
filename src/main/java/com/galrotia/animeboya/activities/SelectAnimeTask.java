/*
 * Runnable posted by the selection screen: mode 0 shows the fetch error message, and any other
 * mode hides the refresh indicator.
 */
package com.galrotia.animeboya.activities;

public final class SelectAnimeTask implements Runnable {
    public final int mode;

    public final SelectAnimeActivity activity;

    public SelectAnimeTask(SelectAnimeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.showFetchErrorMessage();
                break;
            default:
                activity.hideRefreshIndicator();
                break;
        }
    }
}
