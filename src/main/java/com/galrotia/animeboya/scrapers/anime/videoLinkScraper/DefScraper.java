/*
 * Wraps quality entries that are already known in the Scraper contract, so a ready link travels
 * with scrapers that fetch theirs. The single-quality constructor makes a new list, while the list
 * constructor keeps the caller's list, so later changes to it show through getQualityUrls.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import com.galrotia.animeboya.models.Quality;

import java.util.ArrayList;

public class DefScraper extends Scraper {
    public ArrayList<Quality> qualities;

    //constructor-------------------------------------------
    public DefScraper(Quality quality) {
        this.qualities=new ArrayList<>();
        qualities.add(quality);
    }
    public DefScraper(ArrayList<Quality> qualities){
        this.qualities=qualities;
    }

    //override----------------------------------------------
    @Override
    public String getHost() {
        return null;
    }

    @Override
    public ArrayList<Quality> getQualityUrls() {
        return qualities;
    }
}
