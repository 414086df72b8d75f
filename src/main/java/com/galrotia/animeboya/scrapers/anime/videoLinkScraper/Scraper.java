/*
 * Contract for link scrapers: a host and a list of quality URLs, whose emptiness VideoScraper_
 * uses to decide whether a scraper succeeded.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import com.galrotia.animeboya.models.Quality;

import java.util.ArrayList;

public abstract class Scraper {
  public abstract String getHost();
  public abstract ArrayList<Quality> getQualityUrls();
}
