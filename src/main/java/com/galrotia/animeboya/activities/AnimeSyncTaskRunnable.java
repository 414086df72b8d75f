/*
 * Wraps one of three AnimeSyncActivity UI steps, chosen by index, as a Runnable so it can be
 * handed to code that takes one.
 */
package com.galrotia.animeboya.activities;

public final class AnimeSyncTaskRunnable implements Runnable {

    public final int index;
    public final AnimeSyncActivity activity;

    public AnimeSyncTaskRunnable(AnimeSyncActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Index 0 reloads after a delete and 1 hides the progress layout. Anything else shows the
        // progress layout.
        switch (index) {
            case 0:
                this.activity.initAfterDelete();
                break;
            case 1:
                this.activity.hideProgressLayout();
                break;
            default:
                this.activity.showProgressLayout();
                break;
        }
    }
}
