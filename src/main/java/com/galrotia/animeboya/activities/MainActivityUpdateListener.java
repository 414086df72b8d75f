/*
 * Alert button listener that hands the stored update and the clicked alert to _MainActivity, which
 * either confirms or cancels the update depending on mode.
 */
package com.galrotia.animeboya.activities;

import com.galrotia.updatechecker.Update;

import id.ionbit.ionalert.IonAlert;

public final class MainActivityUpdateListener implements IonAlert.ClickListener {

    public final int mode;

    public final _MainActivity activity;

    public final Update update;

    public MainActivityUpdateListener(_MainActivity activity, Update update, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.update = update;
    }

    @Override
    public final void onClick(IonAlert alert) {
        // Mode 0 confirms; every other value cancels, so a listener for a cancel button may use
        // any non-zero mode.
        switch (mode) {
            case 0:
                activity.onUpdateConfirmed(update, alert);
                break;
            default:
                activity.onUpdateCancelled(update, alert);
                break;
        }
    }
}
