/*
 * Lets HomeActivity react to navigation changes without implementing the listener interface
 * itself. Only the destination's id is passed on, so the controller and the arguments bundle are
 * dropped.
 */
package com.galrotia.animeboya.activities;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

/**
 * Forwards every navigation destination change to HomeActivity.checkLayout with the destination
 * id.
 */
public final class HomeActivityNavDestinationListener implements NavController.OnDestinationChangedListener {

    public final HomeActivity activity;

    public HomeActivityNavDestinationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle bundle) {
        this.activity.checkLayout(destination.getId());
    }
}
