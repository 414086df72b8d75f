package com.galrotia.animeboya.fragments;

import android.widget.CompoundButton;

/**
 * Forwards checked-state changes to BatchDownloadFragment.
 */
public final class BatchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BatchDownloadFragment fragment;

    public BatchCheckedChangeListener(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The button and its new checked state go unchanged to the static handler, with the stored
     * fragment as its first argument.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BatchDownloadFragment.onDefaultQualityToggled(fragment, buttonView, isChecked);
    }
}
