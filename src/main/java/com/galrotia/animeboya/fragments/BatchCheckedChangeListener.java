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
     * The button and its new checked state go unchanged to the stored fragment's handler.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.setDownloadDefault(buttonView, isChecked);
    }
}
