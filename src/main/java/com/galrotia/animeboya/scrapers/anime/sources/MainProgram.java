/*
 * Prints each quality label that _Option1 reports for one fixed embed URL, with the lookup running
 * on a background thread.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper._Option1;

public class MainProgram {

    private static void printQualities() {
        String src = "https://streamani.net/embedplus?id=MTQ4MDY4&token=0Th0I0bIgiVtuc9OdFmMPQ&expires=1627490226";
        for (Quality quality : new _Option1(src).getQualityUrls()){
            System.out.println(quality.getQuality());
        }
    }

    public static void main(String[] args) {
        // This thread is non-daemon, so the JVM keeps running until the lookup finishes, even
        // after main returns.
        Thread thread = new Thread(MainProgram::printQualities);
        thread.start();
    }
}
