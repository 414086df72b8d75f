/*
 * Runs once per process before any activity. It starts the ad SDK muted and opens ABCache, which
 * the later steps read. It opens the download database only in the master flavor, then syncs the
 * dark-mode setting and applies a first-launch source choice.
 */
package com.galrotia.animeboya;

import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.applovin.sdk.AppLovinSdk;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.download.DownloadManagerHelper;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.ads.AdsController;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.storage.ABCache;

public class AnimeBoyaApp extends Application {

    /**
     * Tests only the night bits of uiMode, so it reflects the system theme currently in effect.
     */
    public boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLovinSdk.initializeSdk(this);
        AppLovinSdk.getInstance(this).getSettings().setMuted(true);
        ABCache.init(this);
        AdsController adsController = new AdsController();
        adsController.get();

        if (BaseActivity.isMasterVersion()){
            DownloadManagerHelper.getINSTANCE().initDatabase(this);
        }

        // A stored true forces night mode; otherwise a system already in night mode is saved as
        // true, which forces night mode from the next start on.
        if(ABCache.getInstance().getSettingsBool("darkmode"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else if (isDarkMode())
            ABCache.getInstance().saveBool("darkmode",true);

        // Runs until first_launch is saved: a locale country of IN selects SOURCE_ANIME_SERIES,
        // and any other country leaves the stored source as it is.
        if (!ABCache.getInstance().getBool("first_launch")){
            String countryCode = getResources().getConfiguration().locale.getCountry();
            Log.log("country code:"+countryCode);
            if(TextUtils.equals(countryCode,"IN"))
                ABCache.getInstance().setSource(ABConstants.Sources.SOURCE_ANIME_SERIES);
            ABCache.getInstance().saveBool("first_launch",true);
        }
    }
}
