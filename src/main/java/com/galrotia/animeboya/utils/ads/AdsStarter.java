/*
 * Shared Runnable that AdsController.get hands to a new thread, so the ads-flag fetch runs off the
 * caller's thread.
 */
package com.galrotia.animeboya.utils.ads;

public final class AdsStarter implements Runnable {

    public static final AdsStarter INSTANCE = new AdsStarter();

    @Override
    public final void run() {
        AdsController.fetchAdsFlag();
    }
}
