/*
 * Fetches either the genre list or the filter list from the source picked by number and posts the
 * result to an optional callback on the main thread. fetchFilters and fetchGenres both run the
 * source call on the calling thread. They pass the list to success, or any exception to failed.
 * Those two methods check for a callback and queue deliverSuccess or deliverFailed on the
 * main-thread executor. Without a callback the network work still happens, but its outcome is
 * dropped.
 */
package com.galrotia.animeboya.scrapers.anime;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.scrapers.anime.sources.FourAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GenoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime2;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import java.util.ArrayList;

public class AnimeFilterScraper {
    // to notify the request status
    private AFSCallback callback;

    /**
     * With no callback set, results are fetched and then discarded.
     */
    public AnimeFilterScraper() {
    }

    public AnimeFilterScraper(AFSCallback callback) {
        this.callback = callback;
    }


    private void failed(Exception exception) {
        // Notify the request status only if a callback is set.
        if (callback != null) {
            DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> deliverFailed(exception));
        }
    }

    private void deliverFailed(Exception exception) {
        callback.onError(exception);
    }

    private void deliverSuccess(ArrayList<Genre> genreList) {
        callback.onCompleted(genreList);
    }

    private void success(ArrayList<Genre> genreList) {
        // Notify the request status only if a callback is set.
        if (callback != null) {
            DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> deliverSuccess(genreList));
        }
    }

    public void fetchFilters(int source) {
        try {
            // The list starts empty, so an unknown source number reports success with no filters
            // rather than an error.
            ArrayList<Genre> filters = new ArrayList<>();
            switch (source) {
                case Sources.SOURCE_GOGO:
                    filters = new GogoAnime().getAnimeListFilter();
                    break;
                case Sources.SOURCE_ANIME_SERIES:
                    filters = new AnimeSeries().getAnimeListFilter();
                    break;
                case Sources.SOURCE_FOUR_ANIME:
                    filters = new FourAnime().getAnimeListFilter();
                    break;
                case Sources.SOURCE_GOGO_2:
                    filters = new GogoAnime2().getAnimeListFilter();
                    break;
                case Sources.SOURCE_GENO_ANIME:
                    filters = new GenoAnime().getAnimeListFilter();
                    break;
            }
            // This call sits inside the try, so an exception from the source skips it and reaches
            // failed instead.
            success(filters);

        } catch (Exception e) {
            e.printStackTrace();
            failed(e);
        }
    }

    public void fetchGenres(int source) {
        try {
            // An unknown source number here likewise yields an empty list that is delivered as
            // success.
            ArrayList<Genre> genreList = new ArrayList<>();
            switch (source) {
                case Sources.SOURCE_GOGO:
                    genreList = new GogoAnime().getGenres();
                    break;
                case Sources.SOURCE_ANIME_SERIES:
                    genreList = new AnimeSeries().getGenres();
                    break;
                case Sources.SOURCE_FOUR_ANIME:
                    genreList = new FourAnime().getGenres();
                    break;
                case Sources.SOURCE_GOGO_2:
                    genreList = new GogoAnime2().getGenres();
                    break;
                case Sources.SOURCE_GENO_ANIME:
                    genreList = new GenoAnime().getGenres();
                    break;
            }
            success(genreList);

        } catch (Exception e) {
            e.printStackTrace();
            failed(e);
        }
    }

    /**
     * Both methods run on the main thread, and onCompleted receives either genres or filters
     * depending on which fetch ran.
     */
    public interface AFSCallback {
        void onCompleted(ArrayList<Genre> filterList);

        void onError(Exception ex);
    }
}
