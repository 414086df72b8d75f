/*
 * Routes an IonAlert button press to one of two AnimeSyncActivity confirmation handlers, chosen by
 * the index given at construction, and passes the alert itself along.
 */
package com.galrotia.animeboya.activities;

import id.ionbit.ionalert.IonAlert;

public final class AnimeSyncAlertListener implements IonAlert.ClickListener {

    public final int index;
    public final AnimeSyncActivity activity;

    public AnimeSyncAlertListener(AnimeSyncActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(IonAlert alert) {
        // Index 0 confirms the delete. Every other value, not only 1, confirms selecting again.
        switch (index) {
            case 0:
                this.activity.onDeleteConfirmed(alert);
                break;
            default:
                this.activity.onSelectAgainConfirmed(alert);
                break;
        }
    }
}
