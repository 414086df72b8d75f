/*
 * Shares one click listener class between two episode-screen buttons. A type code fixed at
 * construction decides which fragment action receives the tapped view.
 */
package com.galrotia.animeboya.fragments;

import android.view.View;

/**
 * Click listener for EpisodesFragment buttons; type 0 selects the first handler.
 */
public final class EpisodesClickListener implements View.OnClickListener {

    public final int type;
    public final EpisodesFragment fragment;

    public EpisodesClickListener(EpisodesFragment fragment, int type) {
        this.type     = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            // 0 goes to reverseList, and any other value goes to showBatchDownload.
            case 0:
                fragment.reverseList(v);
                break;
            default:
                fragment.showBatchDownload(v);
                break;
        }
    }
}
