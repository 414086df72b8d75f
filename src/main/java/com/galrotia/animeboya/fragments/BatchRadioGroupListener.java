package com.galrotia.animeboya.fragments;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * Forwards radio group selection changes to BatchDownloadFragment.
 */
public final class BatchRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final BatchDownloadFragment fragment;
    /**
     * The container is fixed at construction and sent with every selection change.
     */
    public final LinearLayout container;

    public BatchRadioGroupListener(BatchDownloadFragment fragment, LinearLayout container) {
        this.fragment = fragment;
        this.container = container;
    }

    /**
     * checkedId passes through as given, including the -1 RadioGroup reports when the selection is
     * cleared. The group itself is not needed.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        fragment.applyRangeVisibility(container, checkedId);
    }
}
