/*
 * Room data-access interface for the downloads table, with most queries offered twice: LiveData
 * versions that Room runs off the main thread and re-emits whenever the table changes, and
 * underscore-suffixed versions that return a plain result at once on the calling thread.
 */
package com.galrotia.animeboya.download.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import java.util.List;

@Dao
public interface DownloadDao {
    @Query("SELECT * from downloads ORDER BY fileName ASC")
    LiveData<List<Download>> getAllDownloads();
    @Query("SELECT * from downloads ORDER BY fileName ASC")
    List<Download>  getAllDownloads_();
    @Query("SELECT * from downloads WHERE status=:status ORDER BY fileName ASC")
    LiveData<List<Download>> getAllDownloads(DownloadStatus status);
    /**
     * Without ASC the order is still ascending, since SQL sorts ascending by default, so this
     * matches its LiveData twin.
     */
    @Query("SELECT * from downloads WHERE status=:status ORDER BY fileName")
    List<Download>  getAllDownloads_(DownloadStatus status);
    @Query("SELECT * from downloads WHERE type=:type ORDER BY fileName ASC")
    LiveData<List<Download>> getAllDownloads(DownloadType type);
    @Query("SELECT * from downloads WHERE type=:type ORDER BY fileName")
    List<Download>  getAllDownloads_(DownloadType type);
    /**
     * Replaces a row with the same url.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Download download);
    /**
     * Room finds the row to remove by the entity's primary key, ignoring the object's other
     * fields.
     */
    @Delete
    void delete(Download download);
    /**
     * Deletes by the downloadId column, so no Download needs loading first; an unknown id removes
     * nothing.
     */
    @Query("DELETE FROM downloads WHERE downloadId=:id")
    void delete(long id);
    /**
     * Returns null when no row has this url.
     */
    @Query("SELECT * FROM downloads WHERE url=:id")
    Download get(String id);
    @Query("SELECT * FROM downloads WHERE url=:id")
    LiveData<Download> getDownload(String id);
    @Update
    void update(Download download);

}
