/*
 * Holds the global ads switch that Ads reads, and refreshes it from a remote JSON document whose
 * page body text must contain a boolean "ads" field.
 */
package com.galrotia.animeboya.utils.ads;

import org.jsoup.Jsoup;

import org.json.JSONObject;

public class AdsController {

    private static final String URL = "=";
    public static boolean ads = true;

    public static void fetchAdsFlag() {
        try {
            String res = Jsoup.connect(URL).get().select("body").text();
            JSONObject json = new JSONObject(res);
            ads = json.getBoolean("ads");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (network, parse or missing field) leaves ads on. Until a fetch finishes,
            // the initial value true also applies.
            ads = true;
        }
    }

    /**
     * fetchAdsFlag blocks on the network, so it runs on a new thread, and each call starts another
     * thread.
     */
    public void get() {
        new Thread(AdsStarter.INSTANCE).start();
    }
}
