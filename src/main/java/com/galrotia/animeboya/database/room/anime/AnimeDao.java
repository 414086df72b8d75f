/*
 * Declares the Room queries over the animes table, which AniRepo either runs on its background
 * executor or returns as LiveData. The localStatus column packs a watch status and a favourite
 * flag into one integer. A favourite adds 6 to the status code, so the status lookups match both
 * the code and code + 6, and favourites are the rows at 6 or above.
 */
package com.galrotia.animeboya.database.room.anime;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;

import java.util.List;

@Dao
public interface AnimeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAnime(Anime anime);

    @Update
    void updateAnime(Anime anime);

    @Delete
    void deleteAnime(Anime anime);

    /**
     * If a row with the same key already exists, the new row is skipped and the stored row stays
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void saveOrUpdate(Anime anime);

    @Query("SELECT * FROM animes WHERE name = :name")
    Anime _getAnime(String name);

    @Query("SELECT * FROM animes WHERE name = :name")
    LiveData<Anime> getAnime(String name);

    /**
     * The + 6 arithmetic relies on the type converter binding the status as its integer code. For
     * example, code 2 returns rows stored as 2 (not favourite) and 8 (favourite).
     */
    @Query("SELECT * FROM animes WHERE localStatus = :watchStatus OR localStatus = :watchStatus + 6")
    List<Anime> getAnimeList_(AnimeWatchStatus watchStatus);

    @Query("SELECT * FROM animes WHERE localStatus = :watchStatus OR localStatus = :watchStatus + 6 LIMIT :limit")
    LiveData<List<Anime>> getAnimeList(AnimeWatchStatus watchStatus, int limit);

    @Query("SELECT * FROM animes WHERE localStatus = :watchStatus OR localStatus = :watchStatus + 6")
    LiveData<List<Anime>> getAnimeList(AnimeWatchStatus watchStatus);

    @Query("SELECT * FROM animes LIMIT :limit")
    LiveData<List<Anime>> getAllAnime(int limit);

    @Query("SELECT * FROM animes")
    LiveData<List<Anime>> getAllAnime();

    @Query("SELECT * FROM animes")
    List<Anime> _getAllAnime();

    @Query("SELECT * FROM animes WHERE localStatus >= 6 LIMIT :limit")
    LiveData<List<Anime>> getAllFavouriteAnime(int limit);

    @Query("SELECT * FROM animes WHERE localStatus >= 6")
    LiveData<List<Anime>> getAllFavouriteAnime();

    /**
     * Writes the code exactly as given, which overwrites any favourite offset the row already had.
     */
    @Query("UPDATE animes SET localStatus = :watchStatus WHERE name = :animeName")
    void updateWatchStatus(AnimeWatchStatus watchStatus, String animeName);

    @Query("SELECT localStatus FROM animes WHERE name = :animeName")
    LiveData<AnimeWatchStatus> getWatchStatus(String animeName);

    @Query("SELECT EXISTS(SELECT 1 FROM animes WHERE name = :animeName)")
    boolean isExist(String animeName);

    /**
     * Subtracting the code clears the status but keeps the favourite offset. With code 2, a row at
     * 2 becomes 0 and a row at 8 becomes 6. Rows left at 0 remain until deleteNoneAnime runs,
     * which AniRepo does in the same task.
     */
    @Query("UPDATE animes SET localStatus = localStatus - :watchStatus WHERE localStatus = :watchStatus OR localStatus = :watchStatus + 6")
    void removeAnime(AnimeWatchStatus watchStatus);

    /**
     * Drops the favourite offset, so 8 becomes 2 and 6 becomes 0; deleteNoneAnime then removes the
     * rows at 0.
     */
    @Query("UPDATE animes SET localStatus = localStatus - 6 WHERE localStatus >= 6")
    void removeFavorites();

    @Query("DELETE FROM animes")
    void deleteAllAnime();

    /**
     * Matches the exact code only, so rows with that status that are also favourites (code + 6)
     * are kept.
     */
    @Query("DELETE FROM animes WHERE localStatus = :watchStatus")
    void deleteAllAnime(AnimeWatchStatus watchStatus);

    /**
     * Removes rows that carry neither a status nor the favourite offset.
     */
    @Query("DELETE FROM animes WHERE localStatus = 0 OR localStatus IS NULL")
    void deleteNoneAnime();

    @Query("DELETE FROM animes WHERE localStatus >= 6")
    void deleteFavorites();
}
