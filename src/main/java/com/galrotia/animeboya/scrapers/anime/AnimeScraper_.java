package com.galrotia.animeboya.scrapers.anime;

import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.ProgressListener;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.scrapers.anime.sources.FourAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GenoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime2;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import org.jsoup.HttpStatusException;

import java.io.IOException;
import java.util.ArrayList;

public class AnimeScraper_ {
    private final AnimeScraperCallback callback;
    private final ProgressListener progressListener;
    private final byte listType;
    /**
     * -1 is passed to the source as is when no limit is given.
     */
    private int limit = -1;
    private ArrayList<Anime> animeList;
    private String query;

    /**
     * Create an instance of AnimeScraper.
     *
     * @param callback         callback to notify with fetched data.
     * @param progressListener progress to notify the progress status.
     */
    public AnimeScraper_(AnimeScraperCallback callback, ProgressListener progressListener) {
        this.callback = callback;
        this.progressListener = progressListener;
        this.listType = 0;
    }

    /**
     * Create an instance of AnimeScraper.
     *
     * @param callback         callback to notify with fetched data.
     * @param progressListener progress to notify the progress status.
     * @param listType         anime list type like search, popular etc.
     */
    public AnimeScraper_(AnimeScraperCallback callback, ProgressListener progressListener, byte listType) {
        this.callback = callback;
        this.progressListener = progressListener;
        this.listType = listType;
    }

    /**
     * Create an instance of AnimeScraper.
     *
     * @param callback         callback to notify with fetched data.
     * @param progressListener progress to notify the progress status.
     * @param listType         anime list type like search, popular etc.
     * @param limit            limit passed to the source.
     */
    public AnimeScraper_(AnimeScraperCallback callback, ProgressListener progressListener, byte listType, int limit) {
        this.callback = callback;
        this.progressListener = progressListener;
        this.listType = listType;
        this.limit = limit;
    }

    /**
     * Create an instance of AnimeScraper.
     *
     * @param callback         callback to notify with fetched data.
     * @param progressListener progress to notify the progress status.
     * @param listType         anime list type like search, popular etc.
     * @param query            search query.
     */
    public AnimeScraper_(AnimeScraperCallback callback, ProgressListener progressListener, byte listType, String query) {
        this.callback = callback;
        this.progressListener = progressListener;
        this.listType = listType;
        this.query = query;
    }

    /**
     * Hands the fetched list to the callback.
     */
    private void deliverLoaded() {
        callback.onLoaded(animeList);
    }

    /**
     * Fetch and update ui items with Anime objects.
     *
     * @param page   page to fetch.
     * @param server index of the anime source.
     */
    public void fetch(int page, int server) {
        // A fresh list per call, so an unmatched listType or server delivers an empty list rather
        // than the previous page.
        animeList = new ArrayList<>();
        // Send a message to notify the progress listener to display the progress popup.
        if (progressListener != null)
            DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                    .execute(progressListener::onStarted);
        try {
            // List types -99, 0 to 5 and 7 pass the limit, while 6, 8, 9, 19 and 21 pass the
            // query. Any other type fetches nothing but still reports loaded.
            switch (listType) {
                case -99:
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    switch (server) {
                        case Sources.SOURCE_GOGO:
                            animeList = new GogoAnime(callback, listType, limit).start(page);
                            break;
                        case Sources.SOURCE_ANIME_SERIES:
                            animeList = new AnimeSeries(callback, listType, limit).start(page);
                            break;
                        case Sources.SOURCE_FOUR_ANIME:
                            animeList = new FourAnime(callback, listType, limit).start(page);
                            break;
                        case Sources.SOURCE_GOGO_2:
                            animeList = new GogoAnime2(callback, listType, limit).start(page);
                            break;
                        case Sources.SOURCE_GENO_ANIME:
                            animeList = new GenoAnime(callback, listType, limit).start(page);
                            break;
                    }
                    break;
                case 6:
                case 8:
                case 9:
                case 19:
                case 21:
                    switch (server) {
                        case Sources.SOURCE_GOGO:
                            animeList = new GogoAnime(callback, listType, query).start(page);
                            break;
                        case Sources.SOURCE_ANIME_SERIES:
                            animeList = new AnimeSeries(callback, listType, query).start(page);
                            break;
                        case Sources.SOURCE_FOUR_ANIME:
                            animeList = new FourAnime(callback, listType, query).start(page);
                            break;
                        case Sources.SOURCE_GOGO_2:
                            animeList = new GogoAnime2(callback, listType, query).start(page);
                            break;
                        case Sources.SOURCE_GENO_ANIME:
                            animeList = new GenoAnime(callback, listType, query).start(page);
                            break;
                    }

                    Log.log(query);
                    break;
            }

            // Queued before onCompleted, and main-thread tasks run in that order, so the list
            // arrives before the loader stops.
            if (callback != null) {
                DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> deliverLoaded());
            }
            // Send a message to notify the screen loader to stop rotating.
            if (progressListener != null)
                DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                        .execute(progressListener::onCompleted);
        } catch (HttpStatusException ex) {
            ex.printStackTrace();
            if (progressListener != null)
                DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                        .execute(progressListener::onFinished);
        } catch (Exception e) {
            e.printStackTrace();
            // log and show message to user.
            if (e instanceof IOException || e instanceof UnsupportedOperationException)
                BaseActivity.showToast(e.getMessage());

            if (progressListener != null)
                DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                        .execute(progressListener::onError);
        }
    }
}
