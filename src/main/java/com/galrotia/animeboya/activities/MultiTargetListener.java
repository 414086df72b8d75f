/*
 * One listener class covers alert buttons, preference clicks and changes, and episode picks for
 * several screens. Each constructor records the target together with a kind code, and each
 * callback casts the target back according to that code or its own fixed expectation. Callers must
 * pair a target with the callback it is built for: main, download, library list and auth targets
 * go with alert clicks. Web player and video player targets go with episode picks, a switch
 * preference with preference changes, and the download settings fragment with preference clicks.
 */
package com.galrotia.animeboya.activities;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.galrotia.animeboya.adapters._EpisodeAdapter;
import com.galrotia.animeboya.models.anime.Episode;

import id.ionbit.ionalert.IonAlert;

/**
 * Listener shared by several screens; the constructor used decides which
 * target's callback runs.
 */
public final class MultiTargetListener implements IonAlert.ClickListener, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, _EpisodeAdapter.OnClick {

    /**
     * Declared as Object; the concrete type is recovered only through the casts in each callback.
     */
    public final Object target;

    /**
     * Kind codes: 0 main, 1 download, 2 library list, 3 download settings fragment, 4 switch
     * preference, 5 auth, 6 web player, 7 video player. The numbering does not follow constructor
     * order.
     */
    public final int kind;

    public MultiTargetListener(LibraryListActivity target) {
        kind = 2;
        this.target = target;
    }

    public MultiTargetListener(SettingsActivity.DownloadFragment target) {
        kind = 3;
        this.target = target;
    }

    public MultiTargetListener(_MainActivity target) {
        kind = 0;
        this.target = target;
    }

    public MultiTargetListener(AuthActivity target) {
        kind = 5;
        this.target = target;
    }

    public MultiTargetListener(DownloadActivity target) {
        kind = 1;
        this.target = target;
    }

    public MultiTargetListener(WebPlayerActivity target) {
        kind = 6;
        this.target = target;
    }

    public MultiTargetListener(SwitchPreference target) {
        kind = 4;
        this.target = target;
    }

    public MultiTargetListener(_VideoPlayerActivity target) {
        kind = 7;
        this.target = target;
    }

    @Override
    public final void onClick(IonAlert ionAlert) {
        // Only kinds 0, 1, 2 and 5 may reach this method. Any other kind lands in default and
        // fails the AuthActivity cast.
        switch (kind) {
            case 0:
                ((_MainActivity) target).launchHome();
                // Home is launched before the alert is dismissed.
                ionAlert.dismissWithAnimation();
                break;
            case 1:
                DownloadActivity.clearAllDownloads((DownloadActivity) target, ionAlert);
                break;
            case 2:
                ((LibraryListActivity) target).onLogOutConfirmed(ionAlert);
                break;
            default:
                // Here the order is reversed: the alert is dismissed first, then the auth activity
                // finishes.
                ionAlert.dismissWithAnimation();
                ((AuthActivity) target).finish();
                break;
        }
    }

    @Override
    public void onClick(int pos, Episode episode) {
        // Kind 6 uses the web player's instance method; every other kind is handled as a
        // _VideoPlayerActivity target through a static method.
        switch (kind) {
            case 6:
                ((WebPlayerActivity) target).openEpisodeFor(pos, episode);
                break;
            default:
                _VideoPlayerActivity.openEpisode((_VideoPlayerActivity) target, pos, episode);
                break;
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Kind is not consulted. The switch target, the changed preference and its new value go to
        // the header fragment's dark mode handler, whose boolean result tells the preference
        // whether to keep the new value.
        return SettingsActivity.HeaderFragment.applyDarkMode((SwitchPreference) target, preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Kind is not consulted. The fragment's permission request result is returned as whether
        // the click was handled.
        return ((SettingsActivity.DownloadFragment) target).askForSafPermission(preference);
    }
}
