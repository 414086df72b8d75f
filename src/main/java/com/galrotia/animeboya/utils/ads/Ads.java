/*
 * Shows AppLovin banner and interstitial ads, but each entry point first returns early if a
 * VPN-like interface is up or if AdsController's flag is off. Interstitials are preloaded into
 * loadedAd and shown later by showInterstitial, or shown at once when loading with show set to
 * true. failedCount counts load failures since the last load started or succeeded; once it reaches
 * 3, a show request restarts loading instead of displaying anything.
 */
package com.galrotia.animeboya.utils.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.galrotia.animeboya.utils.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class Ads {

    private final Activity context;
    private FrameLayout adContainerView;
    private int failedCount;
    private AppLovinAd loadedAd;

    public Ads(Activity context) {
        this.context = context;
    }

    public Ads(Activity context, FrameLayout hostingView) {
        this.context = context;
        this.adContainerView = hostingView;
    }

    /**
     * Tests the name of the most recent interface found up for the substrings tun, ppp or pptp. An
     * interface that is down leaves the previous name in place for that test. A SocketException
     * yields false.
     */
    public static boolean vpn() {
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String iface = "";
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (networkInterface.isUp())
                    iface = networkInterface.getName();
                if (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
                    return true;
                }
            }
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public void initBanner() {
        if (vpn()) {
            Log.log("VPN detected");
            return;
        }
        if (!AdsController.ads)
            return;
        // With no container, as happens with the one-argument constructor, banners are never
        // shown.
        if (adContainerView == null)
            return;
        AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, context);

        adContainerView.addView(adView);

        boolean isTablet = AppLovinSdkUtils.isTablet(context);
        // The banner is 90 dp tall on tablets and 50 dp otherwise, converted to pixels, and its
        // width fills the container.
        int heightPx = AppLovinSdkUtils.dpToPx(context, isTablet ? 90 : 50);

        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        adView.loadNextAd();
    }

    public void initInterstitialAd(boolean show) {
        if (vpn()) {
            Log.log("VPN detected");
            return;
        }
        if (!AdsController.ads)
            return;
        // Reset before loading so that a fresh load gets three more failures before
        // showInterstitial forces another reload.
        failedCount = 0;
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                loadedAd = ad;
                failedCount = 0;
                if (show)
                    showInterstitial();
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                failedCount++;
            }
        });
    }

    public void showInterstitial() {
        if (vpn()) {
            Log.log("VPN detected");
            return;
        }
        if (!AdsController.ads)
            return;
        // The reload passes false, so this call displays nothing; a later call can show the ad
        // once it has arrived.
        if (failedCount >= 3) {
            initInterstitialAd(false);
            return;
        }
        if (loadedAd != null) {
            AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context)
                    .showAndRender(loadedAd);
        } else {
            Log.log("The interstitial wasn't loaded yet.");
        }
    }

}
