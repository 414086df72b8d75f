/*
 * Passes a platform dialog's cancel event on to the custom dialog held by this listener.
 */
package com.galrotia.animeboya.fragments;

import android.content.DialogInterface;

/**
 * Forwards dialog cancellation to CustomDialog.
 */
public final class CustomDialogCancelListener implements DialogInterface.OnCancelListener {

    public final CustomDialog dialog;

    public CustomDialogCancelListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // this.dialog is the stored custom dialog. The bare name is the platform DialogInterface
        // argument, which shadows the field.
        this.dialog.dispatchNegativeCancel(dialog);
    }
}
