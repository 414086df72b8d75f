/*
 * Receives a video scraper's outcome: retry or failure with a backup server, a fallback URL, or
 * success with scrapers.
 */
package com.galrotia.animeboya.scrapers.anime;

import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.Scraper;

import java.util.ArrayList;

public interface VideoScraperCallback {
    void onRetry(byte backupSourceServer);
    void onFallback(String url);
    void onScraperSuccess(ArrayList<Scraper> scrapers, String url);
    void onScraperFailed(byte backupSourceServer);
}
