/*
 * Runnable whose UI action is chosen by the constructor used. A _MainActivity target gets an
 * update-check error alert, an AuthActivity target has its progress dismissed, and a String is
 * shown as a toast.
 */
package com.galrotia.animeboya.activities;

import id.ionbit.ionalert.IonAlert;

/**
 * Runnable whose work depends on the target it was built with.
 */
public final class TargetTask implements Runnable {
    public final Object target;

    public final int kind;

    public TargetTask(_MainActivity target) {
        kind = 0;
        this.target = target;
    }

    public TargetTask(AuthActivity target) {
        kind = 1;
        this.target = target;
    }

    public TargetTask(String target) {
        kind = 2;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The confirm button gets a MultiTargetListener for the same activity, which
                // launches home and then dismisses this alert.
                new IonAlert((_MainActivity) target, IonAlert.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Something went wrong while checking for update!!!")
                        .setConfirmClickListener(new MultiTargetListener((_MainActivity) target))
                        .show();
                break;
            case 1:
                ((AuthActivity) target).dismissProgress();
                break;
            default:
                // For this kind the target is the toast message itself, not an object to call
                // back.
                BaseActivity.makeToast((String) target);
                break;
        }
    }
}
