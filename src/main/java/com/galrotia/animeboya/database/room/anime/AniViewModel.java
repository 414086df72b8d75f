package com.galrotia.animeboya.database.room.anime;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;

import java.util.List;
import java.util.concurrent.Future;

/**
 * View model over AniRepo. Every write it exposes is queued to the background pool, so the methods
 * return before the database changes.
 */
public class AniViewModel extends AndroidViewModel {

    private final AniRepo aniRepo;
    /**
     * The static field holds an AndroidViewModel that keeps the Application, so the lint warning
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static AniViewModel INSTANCE;

    /**
     * Returns the singleton instance of the AniViewModel.
     *
     * @param application The application context.
     * @return The singleton instance of the AniViewModel.
     */
    public static AniViewModel getInstance(@NonNull Application application) {
        // Lazily created on first call. Later calls ignore the application argument and return the
        // first instance.
        if (INSTANCE == null) {
            INSTANCE = new AniViewModel(application);
        }
        return INSTANCE;
    }

    /**
     * Constructs a new instance of the AniViewModel.
     *
     * @param application The application context.
     */
    public AniViewModel(@NonNull Application application) {
        super(application);
        aniRepo = new AniRepo(application);
    }

    /**
     * Synchronous read that runs on the caller's thread.
     */
    public List<Anime> _getAllAnime(){
        return aniRepo._getAllAnime();
    }

    /**
     * Cleans up the database by deleting anime with no status and rouge episodes.
     * The cleanup operation is performed asynchronously in a background thread.
     */
    public void clean() {
        // The two cleanups are queued as separate background tasks, and this method returns before
        // either has run.
        deleteNoneAnime();
        deleteRougeEpisodes();
    }

    /**
     * Deletes all anime from the database.
     * The deletion is performed asynchronously in a background thread.
     */
    public void deleteAll() {
        aniRepo.deleteAll();
    }

    /**
     * Deletes the specified anime from the database.
     *
     * @param anime The anime to be deleted.
     */
    public void deleteAnime(Anime anime) {
        aniRepo.delete(anime);
    }

    /**
     * Removes favorite anime from the database, then deletes anime with no status.
     * The deletion process is performed asynchronously in a background thread.
     */
    public void deleteFavorites() {
        // The favourites removal can leave rows with no status left; the same task purges those rows.
        aniRepo.deleteFavourites();
    }

    /**
     * Removes anime with no status from the database.
     * The deletion process is performed asynchronously in a background thread.
     */
    public void deleteNoneAnime() {
        aniRepo.deleteNoneStatus();
    }

    /**
     * Removes rouge episodes, then invalid ones, inside one background task.
     */
    public void deleteRougeEpisodes() {
        aniRepo.deleteRougeEpisodes();
    }

    /**
     * Retrieves all anime from the database.
     *
     * @return A LiveData object containing the list of all anime.
     */
    public LiveData<List<Anime>> getAllAnime() {
        return aniRepo.getAllAnime();
    }

    /**
     * Retrieves a limited number of anime from the database.
     *
     * @param limit The limit on the number of anime to be retrieved.
     * @return A LiveData object containing the list of anime.
     */
    public LiveData<List<Anime>> getAllAnime(int limit) {
        return aniRepo.getAllAnime(limit);
    }

    /**
     * Retrieves all anime from the database based on their watch status.
     *
     * @param watchStatus The watch status of the anime to be retrieved.
     * @return A LiveData object containing the list of all anime with the specified watch status.
     */
    public LiveData<List<Anime>> getAllAnime(AnimeWatchStatus watchStatus) {
        return aniRepo.getAllAnime(watchStatus);
    }

    /**
     * Retrieves a limited number of anime from the database based on their watch status.
     *
     * @param watchStatus The watch status of the anime to be retrieved.
     * @param limit       The limit on the number of anime to be retrieved.
     * @return A LiveData object containing the list of anime with the specified watch status.
     */
    public LiveData<List<Anime>> getAllAnime(AnimeWatchStatus watchStatus, int limit) {
        return aniRepo.getAllAnime(watchStatus, limit);
    }

    public LiveData<List<Anime>> getAllFavAnime() {
        return aniRepo.getAllFav();
    }

    /**
     * Retrieves a limited number of favorite anime from the database.
     *
     * @param limit The limit on the number of favorite anime to be retrieved.
     * @return A LiveData object containing the list of favorite anime.
     */
    public LiveData<List<Anime>> getAllFavAnime(int limit) {
        return aniRepo.getLimitedFav(limit);
    }

    /**
     * Retrieves the specified anime from the database.
     *
     * @param name The name of the anime to be retrieved.
     * @return A LiveData object containing the anime.
     */
    public LiveData<Anime> getAnime(String name) {
        return aniRepo.getAnime(name);
    }

    /**
     * Retrieves the anime details from the specified URL.
     *
     * @param callback The callback to be invoked on completion or error.
     * @param url      The URL of the anime to be retrieved.
     */
    public Future<?> getAnime(String url, int source, Anime.Callback callback) {
        // The callback is invoked on the main thread, whether the fetch succeeds or fails.
        return aniRepo.getAnime(url, source, callback);
    }

    /**
     * Retrieves the episodes associated with the specified anime from the database.
     *
     * @param animeName The name of the anime for which to retrieve the episodes.
     * @return A LiveData object containing the list of episodes.
     */
    public LiveData<List<Episode>> getEpisodes(String animeName) {
        return aniRepo.getEpisodes(animeName);
    }

    /**
     * Retrieves the watch status of the specified anime from the database.
     *
     * @param animeName The name of the anime for which to retrieve the watch status.
     * @return A LiveData object containing the watch status of the anime.
     */
    public LiveData<AnimeWatchStatus> getWatchStatus(String animeName) {
        return aniRepo.getWatchStatus(animeName);
    }

    /**
     * Removes all anime from the database with the specified watch status.
     *
     * @param watchStatus The watch status of the anime to be removed.
     */
    public void removeAllAnime(AnimeWatchStatus watchStatus) {
        // Removing a status can leave anime with no status at all, so the same task purges those rows.
        aniRepo.removeAll(watchStatus);
    }

    /**
     * Saves the provided anime data in the database.
     *
     * @param anime The anime to be saved.
     */
    public void saveAnime(Anime anime) {
        aniRepo.save(anime);
    }

    /**
     * Saves or updates the provided anime data in the database.
     *
     * @param anime The anime to be saved or updated.
     */
    public void saveOrUpdate(Anime anime) {
        aniRepo.saveOrUpdate(anime);
    }

    /**
     * Updates the provided anime in the database.
     *
     * @param anime The anime to be updated.
     */
    public void updateAnime(Anime anime) {
        aniRepo.update(anime);
    }

    /**
     * Updates the provided episode in the database.
     *
     * @param episode The episode to be updated.
     */
    public void updateEpisode(Episode episode) {
        aniRepo.updateEpisode(episode);
    }

    /**
     * Updates the provided episodes in the database.
     *
     * @param episodes The episodes to be updated.
     */
    public void updateEpisodes(List<Episode> episodes) {
        aniRepo.updateEpisodes(episodes);
    }
}
