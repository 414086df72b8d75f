/*
 * Refreshes the settings screen title whenever its fragment back stack changes, so the title
 * follows the page being shown.
 */
package com.galrotia.animeboya.activities;

import androidx.fragment.app.FragmentManager;

public final class SettingsActivityListener implements FragmentManager.OnBackStackChangedListener {

    public final SettingsActivity activity;

    public SettingsActivityListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        activity.updateTitle();
    }
}
