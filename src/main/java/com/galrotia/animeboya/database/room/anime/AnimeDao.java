package com.galrotia.animeboya.database.room.anime;

import androidx.lifecycle.LiveData;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;

import java.util.List;

/**
 * Lookups are keyed by anime name, which is the primary key of the animes table. Methods that
 * return plain lists run synchronously; those that return LiveData can be observed.
 */
public interface AnimeDao {
    void insertAnime(Anime anime);

    void updateAnime(Anime anime);

    void deleteAnime(Anime anime);

    void saveOrUpdate(Anime anime);

    Anime _getAnime(String name);

    LiveData<Anime> getAnime(String name);

    List<Anime> getAnimeList_(AnimeWatchStatus watchStatus);

    LiveData<List<Anime>> getAnimeList(AnimeWatchStatus watchStatus, int limit);

    LiveData<List<Anime>> getAnimeList(AnimeWatchStatus watchStatus);

    LiveData<List<Anime>> getAllAnime(int limit);

    LiveData<List<Anime>> getAllAnime();

    List<Anime> _getAllAnime();

    LiveData<List<Anime>> getAllFavouriteAnime(int limit);

    LiveData<List<Anime>> getAllFavouriteAnime();

    void updateWatchStatus(AnimeWatchStatus watchStatus, String animeName);

    LiveData<AnimeWatchStatus> getWatchStatus(String animeName);

    /**
     * AniRepo uses this to choose between insert and update.
     */
    boolean isExist(String animeName);

    void removeAnime(AnimeWatchStatus watchStatus);

    void removeFavorites();

    void deleteAllAnime();

    void deleteAllAnime(AnimeWatchStatus watchStatus);

    void deleteNoneAnime();

    void deleteFavorites();
}
