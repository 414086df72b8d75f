package com.galrotia.animeboya.activities;

import android.view.View;

import com.galrotia.animeboya.radio.RadioStation;

/**
 * Forwards a click on a radio station item, together with its position, to the adapter.
 *
 * @see RadioActivity.RadioAdapter
 */
public final class RadioItemClickListener implements View.OnClickListener {

    public final RadioActivity.RadioAdapter adapter;

    public final RadioStation station;

    public final int position;

    /**
     * Station and position are fixed when the listener is built; a click only adds the clicked
     * view.
     */
    public RadioItemClickListener(RadioActivity.RadioAdapter adapter, RadioStation station, int position) {
        this.adapter = adapter;
        this.station = station;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The adapter receives the values captured at construction, not a position looked up at
        // click time.
        adapter.handleItemClick(station, position, view);
    }
}
