/*
 * Passes a platform dialog's dismiss event on to the custom dialog held by this listener.
 */
package com.galrotia.animeboya.fragments;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to CustomDialog.
 */
public final class CustomDialogDismissListener implements DialogInterface.OnDismissListener {

    public final CustomDialog dialog;

    public CustomDialogDismissListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // this.dialog is the stored custom dialog. The parameter of the same name is the platform
        // DialogInterface.
        this.dialog.dispatchNegativeDismiss(dialog);
    }
}
