/*
 * One listener class serves two kinds of dialog click. A type code fixed at construction picks the
 * kind, and the platform dialog and clicked index are forwarded as given.
 */
package com.galrotia.animeboya.fragments;

import android.content.DialogInterface;

/**
 * Forwards dialog button clicks to CustomDialog; type 0 selects the first handler.
 */
public final class CustomDialogClickListener implements DialogInterface.OnClickListener {

    public final int            type;
    public final CustomDialog dialog;

    public CustomDialogClickListener(CustomDialog dialog, int type) {
        this.type   = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (type) {
            case 0:
                // Only 0 reaches toggleSelection. Every other type value, negatives included,
                // takes the default branch.
                this.dialog.toggleSelection(dialog, i);
                break;
            default:
                this.dialog.notifyItemSelected(dialog, i);
                break;
        }
    }
}
