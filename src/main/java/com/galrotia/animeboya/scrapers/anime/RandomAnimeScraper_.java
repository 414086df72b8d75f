/*
 * Asks the source picked by number for a random anime and posts either the result or the error to
 * the callback on the main thread.
 */
package com.galrotia.animeboya.scrapers.anime;

import android.util.Log;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.scrapers.anime.sources.FourAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GenoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime2;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

public class RandomAnimeScraper_ {
    //Callback object
    private final Anime.Callback callback;
    // Anime object
    private Anime anime;

    /**
     * Create a new instance of RandomAnimeScraper_
     *
     * @param callback callback
     */
    public RandomAnimeScraper_(Anime.Callback callback) {
        // The field starts as an empty Anime, so an unmatched source number delivers this
        // placeholder to onCompleted rather than null.
        this.anime = new Anime();
        this.callback = callback;
    }

    /**
     * The field is read when the main-thread task runs, so this delivers whatever fetch last
     * assigned to it.
     */
    private void deliverCompleted() {
        callback.onCompleted(this.anime);
    }

    private void deliverError(Exception e) {
        callback.onError(e);
    }

    /**
     * The source call runs on the calling thread; only the delivery of the result moves to the
     * main thread.
     */
    public void fetch(int server) {
        try {
            switch (server) {
                case Sources.SOURCE_GOGO:
                    anime = new GogoAnime().getRandomAnime();
                    break;
                case Sources.SOURCE_ANIME_SERIES:
                    anime = new AnimeSeries().getRandomAnime();
                    break;
                case Sources.SOURCE_FOUR_ANIME:
                    anime = new FourAnime().getRandomAnime();
                    break;
                case Sources.SOURCE_GOGO_2:
                    anime = new GogoAnime2().getRandomAnime();
                    break;
                case Sources.SOURCE_GENO_ANIME:
                    anime = new GenoAnime().getRandomAnime();
                    break;
            }
            // Send a message to notify the ui that this class has fetched the data completely.
            DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                    .execute(() -> deliverCompleted());
            Log.d("Rand AnimeName", anime.getName());
        } catch (Exception e) {
            // The caught exception is passed to onError unchanged.
            e.printStackTrace();
            // Send a message to notify the ui that this class has encountered an error.
            DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> deliverError(e));
        }
    }
}
