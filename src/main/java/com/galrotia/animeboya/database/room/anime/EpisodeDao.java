package com.galrotia.animeboya.database.room.anime;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galrotia.animeboya.models.anime.Episode;

import java.util.List;

/**
 * Episodes are keyed by anime name and episode number. Lists come back in episode-number order.
 */
@Dao
public interface EpisodeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Episode> episodes);

    @Update
    void update(List<Episode> episodes);

    @Update
    void update(Episode episode);

    /**
     * Adds the episodes not stored yet; stored ones keep their watched flag.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void saveOrUpdate(List<Episode> episodes);

    @Query("SELECT * FROM episodes WHERE animeId = :animeName ORDER BY episodeNum")
    LiveData<List<Episode>> getEpisodes(String animeName);

    @Query("SELECT * FROM episodes WHERE animeId = :animeName ORDER BY episodeNum")
    List<Episode> _getEpisodes(String animeName);

    /**
     * Deletes the episodes whose anime is no longer stored.
     */
    @Query("DELETE FROM episodes WHERE animeId NOT IN (SELECT name FROM animes)")
    void deleteRougeEps();

    /**
     * Deletes the episodes that have no link to play.
     */
    @Query("DELETE FROM episodes WHERE url IS NULL OR url = ''")
    void deleteInvalidEps();
}
