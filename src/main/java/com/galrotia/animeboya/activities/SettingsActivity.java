/*
 * Hosts the settings screens. On first creation a header preference fragment is placed in the
 * settings container. Preferences that name a fragment open it in the same container and push it
 * onto the back stack. The title follows navigation: it becomes the chosen preference's title, is
 * saved and restored across recreation, and returns to the default when the back stack empties.
 * Nested fragments handle the download location picker and a hide-downloaded toggle, the video and
 * home-screen pages, and a dark-mode switch that takes effect at once.
 */
package com.galrotia.animeboya.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.utils.storage.ABCache;

public class SettingsActivity extends BaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * The key under which the current title is stored in the saved instance state.
     */
    private static final String TITLE_TAG = "Settings";

    // Restores the default title once the back stack is empty
    void updateTitle() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            setTitle(R.string.title_activity_settings);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Only on first creation. After recreation the FragmentManager restores the displayed
        // pages itself, and replacing here would discard them.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.settings, new HeaderFragment());
            transaction.commit();
        }
        else {
            // Restores the title saved in onSaveInstanceState, because the restored page may be a
            // nested one.
            setTitle(savedInstanceState.getCharSequence(TITLE_TAG));
        }
        FragmentManager fm = getSupportFragmentManager();
        // Registered on every creation, so that pops made with back or up reset the title once the
        // header page is showing.
        fm.addOnBackStackChangedListener(this::updateTitle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /*
    * Load corresponding fragment
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Bundle args = pref.getExtras();
        // The preference names its fragment by class name, which the fragment factory
        // instantiates. The preference's extras are passed on as the new page's arguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.settings, fragment);
        // The back stack entry lets back and up return to the calling page, and it triggers
        // updateTitle when popped.
        transaction.addToBackStack(null);
        transaction.commit();
        setTitle(pref.getTitle());
        // Returning true tells the preference library that this navigation was handled here.
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(TITLE_TAG, getTitle());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up first pops a nested page. Only at the header page does it finish the activity.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        finish();
        return super.onSupportNavigateUp();
    }

    public static class DownloadFragment extends PreferenceFragmentCompat {

        public Preference downloadLocation;

        /**
         * Calls the host activity's RequestSAFPermission with false; the cast requires the host to
         * be SettingsActivity. Returning true marks the click as handled.
         */
        boolean askForSafPermission(Preference preference) {
            ((SettingsActivity)getActivity()).RequestSAFPermission(false);
            return true;
        }
        /**
         * The new value is parsed from its string form. A .nomedia file is created in the picked
         * download directory and deleted again when the switch is turned off. Exceptions are
         * printed, and the change is still accepted.
         */
        private static boolean applyNoMediaChange(Preference preference, Object newValue) {
            boolean isChecked = Boolean.parseBoolean(newValue.toString());
            try {
                DocumentFile nomedia =
                        DownloadUtil.createFile(DownloadUtil.getPickedDirectory(getAppContext()), ".nomedia");
                if (!isChecked) {
                    nomedia.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        public ABCache cache;
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.download_preferences, rootKey);
            cache = ABCache.getInstance();
            downloadLocation = findPreference("download_location");
            // The download location picker is enabled only while the "sdcard" setting is false.
            final boolean isPickerChecked = !cache.getSettingsBool("sdcard");
            downloadLocation.setEnabled(isPickerChecked);
            downloadLocation.setOnPreferenceClickListener(this::askForSafPermission);
            SwitchPreference hideDownloaded = findPreference("hide_downloaded");
            hideDownloaded.setOnPreferenceChangeListener(DownloadFragment::applyNoMediaChange);
        }
    }

    public static class VideoFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.video_preferences, rootKey);
        }
    }

    public static class HomeScreen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.homescreen_preferences, rootKey);
        }
    }

    public static class HeaderFragment extends PreferenceFragmentCompat
    {

        /**
         * Applies the night mode immediately and sets the switch's checked state directly.
         * Returning false stops the preference library from applying the change itself.
         */
        static boolean applyDarkMode(SwitchPreference darkModeSwitch, Preference preference, Object newValue) {
            boolean isChecked = (boolean) newValue;
            AppCompatDelegate.setDefaultNightMode(isChecked ?
                    AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            darkModeSwitch.setChecked(isChecked);
            return false;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.header_preferences, rootKey);
            SwitchPreference dark = getPreferenceScreen().findPreference("darkmode");
            // The lambda captures the switch so the handler can update it.
            dark.setOnPreferenceChangeListener((preference, newValue) -> applyDarkMode(dark, preference, newValue));
        }

    }
}
