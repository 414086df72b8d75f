/*
 * Loads the details of one anime from the source selected by number, then reports the outcome to
 * the callback exactly once on the calling thread.
 */
package com.galrotia.animeboya.scrapers.anime;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.scrapers.anime.sources.FourAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GenoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime2;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;

public class AnimeData_ {


    private final Anime.Callback callback;
    private final String url;
    private Anime anime;
    /**
     * This holds the failure passed to onError; it stays null when the source number matches no
     * case or the source returns null, and onError then receives null.
     */
    private Exception exception;

    public AnimeData_(Anime.Callback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    public void fetch(int source) {
        try {
            switch (source) {
                case Sources.SOURCE_GOGO:
                    anime = new GogoAnime().getInformation(url);
                    break;
                case Sources.SOURCE_ANIME_SERIES:
                    anime = new AnimeSeries().getInformation(url);
                    break;
                case Sources.SOURCE_FOUR_ANIME:
                    anime = new FourAnime().getInformation(url);
                    break;
                case Sources.SOURCE_GOGO_2:
                    anime = new GogoAnime2().getInformation(url);
                    break;
                case Sources.SOURCE_GENO_ANIME:
                    anime = new GenoAnime().getInformation(url);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
            anime = null;
        } finally {
            // Because this runs in finally, exactly one callback fires per fetch, and a null
            // result from an exception or an unmatched source goes to onError.
            if (anime != null) {
                callback.onCompleted(anime);
            } else {
                callback.onError(exception);
            }
        }


    }
}
