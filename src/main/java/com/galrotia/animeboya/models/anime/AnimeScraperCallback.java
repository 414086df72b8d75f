/*
 * Receives scraper results: either one anime's details or its list of recommendations.
 */
package com.galrotia.animeboya.models.anime;

import java.util.ArrayList;

public interface AnimeScraperCallback {

    void onLoaded(Anime anime);

    void onLoaded(ArrayList<Anime> recommendations);

}
