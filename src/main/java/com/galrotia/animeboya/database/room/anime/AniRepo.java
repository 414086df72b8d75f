package com.galrotia.animeboya.database.room.anime;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.scrapers.anime.AnimeData_;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.MainThreadExecutor;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Reads return LiveData from the DAOs. Writes are queued on the background pool and return before
 * they run. Fetch callbacks are delivered on the main thread.
 */
public class AniRepo {

    public final AnimeDao animeDao;
    public final EpisodeDao episodeDao;

    public final ThreadPoolExecutor backgroundTask;
    public final MainThreadExecutor mainThread;

    public AniRepo(Application application) {
        backgroundTask = DefaultExecutorSupplier.getInstance().forBackgroundTasks();
        mainThread = new MainThreadExecutor();

        // Get the database instance
        AnimeRoomDatabase database = AnimeRoomDatabase.getDatabase(application);
        this.animeDao = database.animeDao();
        this.episodeDao = database.episodeDao();
    }

    /**
     * Runs the query on the calling thread, unlike the LiveData getters, so the caller chooses the
     * thread.
     */
    public List<Anime> _getAllAnime() {
        return animeDao._getAllAnime();
    }

    /**
     * Deletes the specified anime from the database.
     * The deletion is performed asynchronously in a background thread.
     *
     * @param anime The anime to be deleted.
     */
    public void delete(Anime anime) {
        // Submit a task to delete the anime asynchronously
        backgroundTask.execute(() -> {
            animeDao.deleteAnime(anime);
        });
    }

    /**
     * Deletes all anime from the database.
     * The deletion is performed asynchronously in a background thread.
     */
    public void deleteAll() {
        // Fire-and-forget: nothing reports when the rows are gone.
        backgroundTask.execute(animeDao::deleteAllAnime);
    }

    /**
     * Deletes the favourite anime from the database.
     * The deletion is performed asynchronously in a background thread.
     */
    public void deleteFavourites() {
        backgroundTask.execute(() -> {
            animeDao.removeFavorites();
            animeDao.deleteNoneAnime();
        });
    }

    /**
     * Deletes the anime that are not in ANY state from the database.
     * The deletion is performed asynchronously in a background thread.
     */
    public void deleteNoneStatus() {
        backgroundTask.execute(animeDao::deleteNoneAnime);
    }

    /**
     * Deletes rouge and invalid episodes from the database.
     * The deletion is performed asynchronously in a background thread.
     */
    public void deleteRougeEpisodes() {
        // Submit a task to delete rouge episodes asynchronously
        backgroundTask.execute(() -> {
            // Both deletions run in one task, so the rouge episodes are removed before the invalid
            // ones.
            episodeDao.deleteRougeEps();
            episodeDao.deleteInvalidEps();
        });
    }

    /**
     * Retrieves all anime from the database.
     *
     * @return A LiveData object containing the list of all anime.
     */
    public LiveData<List<Anime>> getAllAnime() {
        return animeDao.getAllAnime();
    }

    /**
     * Retrieves a limited number of anime from the database.
     *
     * @param limit The limit on the number of anime to be retrieved.
     * @return A LiveData object containing the list of anime.
     */
    public LiveData<List<Anime>> getAllAnime(int limit) {
        return animeDao.getAllAnime(limit);
    }

    /**
     * Retrieves all anime from the database based on their watch status.
     *
     * @param watchStatus The watch status of the anime to be retrieved.
     * @return A LiveData object containing the list of all anime with the specified watch status.
     */
    public LiveData<List<Anime>> getAllAnime(AnimeWatchStatus watchStatus) {
        return animeDao.getAnimeList(watchStatus);
    }

    /**
     * Retrieves a limited number of anime from the database based on their watch status.
     *
     * @param watchStatus The watch status of the anime to be retrieved.
     * @param limit       The limit on the number of anime to be retrieved.
     * @return A LiveData object containing the list of anime with the specified watch status.
     */
    public LiveData<List<Anime>> getAllAnime(AnimeWatchStatus watchStatus, int limit) {
        return animeDao.getAnimeList(watchStatus, limit);
    }

    public LiveData<List<Anime>> getAllFav() {
        return animeDao.getAllFavouriteAnime();
    }

    /**
     * Retrieves the specified anime from the database.
     *
     * @param name The name of the anime to be retrieved.
     * @return A LiveData object containing the anime.
     */
    public LiveData<Anime> getAnime(String name) {
        return animeDao.getAnime(name);
    }

    /**
     * Retrieves the anime details from the specified URL.
     *
     * @param callback The callback to be invoked on completion or error.
     * @param url      The URL of the anime to be retrieved.
     * @return A Future representing the asynchronous task.
     */
    public Future<?> getAnime(String url, int source, Anime.Callback callback) {
        // The source argument is handed to fetch() unchanged. The returned Future lets the caller
        // wait on or cancel the fetch task.
        return backgroundTask.submit(new PriorityRunnable(Priority.IMMEDIATE) {
            @Override
            public void run() {
                new AnimeData_(new Anime.Callback() {
                    @Override
                    public void onCompleted(@NonNull Anime anime) {
                        // Save or update the anime if it exists.
                        if (animeDao.isExist(anime.getName())) {
                            animeDao.saveOrUpdate(anime);
                            // The anime row is written before its episodes, because episodes
                            // reference animes by name.
                            episodeDao.saveOrUpdate(anime.getEpisodes());
                        }
                        // The database writes above finish before the callback is posted, so an
                        // observer sees the stored data by the time onCompleted runs.
                        mainThread.execute(() -> callback.onCompleted(anime));
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors are also posted to the main thread, so the callback never runs on
                        // the fetch thread.
                        mainThread.execute(() -> callback.onError(e));
                    }
                }, url).fetch(source);
            }
        });
    }

    /**
     * Retrieves the episodes associated with the specified anime from the database based on anime name.
     *
     * @param animeName The anime name for which to retrieve the episodes.
     * @return A LiveData object containing the list of episodes.
     */
    public LiveData<List<Episode>> getEpisodes(String animeName) {
        return episodeDao.getEpisodes(animeName);
    }

    /**
     * Retrieves a limited number of favorite anime from the database.
     *
     * @param limit The limit on the number of favorite anime to be retrieved.
     * @return A LiveData object containing the list of favorite anime.
     */
    public LiveData<List<Anime>> getLimitedFav(int limit) {
        return animeDao.getAllFavouriteAnime(limit);
    }

    public LiveData<AnimeWatchStatus> getWatchStatus(String animeName) {
        return animeDao.getWatchStatus(animeName);
    }

    /**
     * Removes all anime from the database based on their watch status.
     *
     * @param watchStatus The watch status of the anime to be removed.
     */
    public void removeAll(AnimeWatchStatus watchStatus) {
        backgroundTask.execute(() -> {
            animeDao.removeAnime(watchStatus);
            animeDao.deleteNoneAnime();
        });
    }

    /**
     * Saves a new anime to the database.
     *
     * @param anime The anime to be saved.
     */
    public void save(Anime anime) {
        backgroundTask.execute(() -> {
            // The parent row must exist before the episodes, because the episodes table has a
            // foreign key on animes(name).
            animeDao.insertAnime(anime);
            episodeDao.insert(anime.getEpisodes());
        });
    }

    /**
     * Saves or updates the provided anime data in the database.
     *
     * @param anime The anime to be saved or updated.
     */
    public void saveOrUpdate(Anime anime) {
        backgroundTask.execute(() -> {
            // The existence check and the write run in the same task. The name decides between
            // insert and update.
            if (animeDao.isExist(anime.getName())) {
                animeDao.updateAnime(anime);
                episodeDao.update(anime.getEpisodes());
            } else {
                // Insert order matches save(): the anime first, then the episodes that refer to
                // it.
                animeDao.insertAnime(anime);
                episodeDao.insert(anime.getEpisodes());
            }
        });
    }

    /**
     * Updates the provided anime in the database.
     *
     * @param anime The anime to be updated.
     */
    public void update(Anime anime) {
        backgroundTask.execute(() -> {
            animeDao.updateAnime(anime);
            episodeDao.update(anime.getEpisodes());
        });
    }

    /**
     * Updates the episode data in the database.
     *
     * @param episode The episode to be updated.
     */
    public void updateEpisode(Episode episode) {
        backgroundTask.execute(() -> {
            episodeDao.update(episode);
        });
    }

    /**
     * Updates the provided episodes in the database.
     *
     * @param episodes The list of episodes to be updated.
     */
    public void updateEpisodes(List<Episode> episodes) {
        backgroundTask.execute(() -> {
            episodeDao.update(episodes);
        });
    }
}
