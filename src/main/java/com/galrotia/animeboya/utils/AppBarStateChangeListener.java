/*
 * Turns app bar offset changes into three states and calls the subclass hook only when the state
 * differs from the last one seen.
 */
package com.galrotia.animeboya.utils;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
    /**
     * Starting at IDLE means a first offset in the middle range reports nothing.
     */
    private State mCurrentState = State.IDLE;


    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;

        // An offset of zero is fully expanded, a magnitude at or beyond the total scroll range is
        // collapsed, and anything between is IDLE.
        if (verticalOffset == 0) {
            state = State.EXPANDED;

            if (mCurrentState != state)
                // notify
                onStateChanged(appBarLayout, state);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;

            if (mCurrentState != state)
                // notify
                onStateChanged(appBarLayout, state);
        } else {
            state = State.IDLE;

            if (mCurrentState != state)
                // notify
                onStateChanged(appBarLayout, state);
        }

        mCurrentState = state;
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout,State state);

}
