package com.galrotia.animeboya.activities;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

/**
 * Forwards every navigation destination change, with its argument bundle, to
 * HomeActivity.handleDestinationChanged.
 */
public final class HomeActivityNavDestinationListener implements NavController.OnDestinationChangedListener {

    public final HomeActivity activity;

    public HomeActivityNavDestinationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle bundle) {
        HomeActivity.handleDestinationChanged(this.activity, navController, destination, bundle);
    }
}
