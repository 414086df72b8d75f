/*
 * Stateless click listener with one shared instance that hands each click to a static method on
 * the custom dialog.
 */
package com.galrotia.animeboya.fragments;

import android.content.DialogInterface;

/**
 * Shared listener that forwards clicks to CustomDialog.ignoreClick.
 */
public final class CustomDialogDefaultClickListener implements DialogInterface.OnClickListener {

    /**
     * Since it holds no state, this single instance can be reused by every dialog that needs it.
     */
    public static final CustomDialogDefaultClickListener INSTANCE =
            new CustomDialogDefaultClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        CustomDialog.ignoreClick(dialog, i);
    }
}
