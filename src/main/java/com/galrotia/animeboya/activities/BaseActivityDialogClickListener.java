/*
 * Turns a dialog button press into a call on BaseActivity, choosing by index between the
 * permission-notice confirmation and openSafPicker. The dialog and the pressed button id are
 * forwarded unchanged.
 */
package com.galrotia.animeboya.activities;

import android.content.DialogInterface;

public final class BaseActivityDialogClickListener implements DialogInterface.OnClickListener {

    public final int index;
    public final BaseActivity activity;

    public BaseActivityDialogClickListener(BaseActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 is tested, so every other index calls openSafPicker.
        switch (index) {
            case 0:
                this.activity.onPermissionNoticeConfirmed(dialog, which);
                break;
            default:
                this.activity.openSafPicker(dialog, which);
                break;
        }
    }
}
