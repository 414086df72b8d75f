/*
 * Sends a view click to HomeActivity. Index 0 reloads the source list, and any other index calls
 * the static reloadRandomAnime with the activity and the clicked view.
 */
package com.galrotia.animeboya.activities;

import android.view.View;

public final class HomeActivityClickListener implements View.OnClickListener {

    public final int index;
    public final HomeActivity activity;

    public HomeActivityClickListener(HomeActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                this.activity.initSourceList();
                break;
            default:
                HomeActivity.reloadRandomAnime(this.activity, view);
                break;
        }
    }
}
