/*
 * Forwards a dialog button press to BaseActivity.handleSafDenied, preceded by the boolean fixed at
 * construction. One listener class can therefore serve both values of that flag.
 */
package com.galrotia.animeboya.activities;

import android.content.DialogInterface;

public final class BaseActivityDialogConfirmListener implements DialogInterface.OnClickListener{

    public final BaseActivity activity;
    public final boolean flag;

    public BaseActivityDialogConfirmListener(BaseActivity baseActivity, boolean flag) {
        this.activity = baseActivity;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.handleSafDenied(flag, dialog, which);
    }
}
