package com.galrotia.animeboya.activities;

import android.content.Intent;
import android.view.View;

import com.galrotia.animeboya.library.session.SessionManager;

/**
 * Click listener that forwards clicks to {@link _AnimeActivity}, chosen by mode.
 */
public final class AnimeActivityClickListener implements View.OnClickListener {

    public final _AnimeActivity activity;

    public final int mode;

    public AnimeActivityClickListener(_AnimeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 is the sync button; every other value, not only 1, is handled as the back button.
        switch (mode) {
            case 0:
                SessionManager sessionManager = SessionManager.getInstance(BaseActivity.getContext());
                if (!sessionManager.isTokenAvailable("anilist_session")
                        && !sessionManager.isTokenAvailable("mal_session")
                        && !sessionManager.isTokenAvailable("simkl_session")) {
                    BaseActivity.showToast("Log In to a library first");
                    break;
                }
                activity.startActivity(new Intent(activity, AnimeSyncActivity.class));
                break;
            default:
                activity.finish();
                break;
        }
    }
}
