/*
 * Ties one row's position to a click handler, so a tap on that row calls back into the bottom
 * sheet's adapter with the position and the tapped view.
 */
package com.galrotia.animeboya.fragments;

import android.view.View;

/**
 * Routes a bottom-sheet item row tap back into the adapter.
 */
public final class BottomSheetClickListener implements View.OnClickListener {
    public final BottomSheet.ItemAdapter adapter;
    public final int position;

    public BottomSheetClickListener(BottomSheet.ItemAdapter adapter, int position) {
        this.adapter = adapter;
        // The position is fixed when the listener is built, so a row that moves needs a new
        // listener to report its new place.
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.handleItemClick(position, v);
    }
}
