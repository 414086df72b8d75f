package com.galrotia.animeboya.download.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import java.util.List;

/**
 * LiveData queries re-emit whenever the downloads table changes; the underscore variants return
 * one snapshot and, by Room's default, must run off the main thread.
 */
@Dao
public interface DownloadDao {
    @Query("SELECT * FROM downloads")
    LiveData<List<Download>> getAllDownloads();
    @Query("SELECT * FROM downloads")
    List<Download>  getAllDownloads_();
    @Query("SELECT * FROM downloads where downloadStatus = :status")
    LiveData<List<Download>> getAllDownloads(DownloadStatus status);
    @Query("SELECT * FROM downloads where downloadStatus = :status")
    List<Download>  getAllDownloads_(DownloadStatus status);
    @Query("SELECT * FROM downloads where downloadType = :type")
    LiveData<List<Download>> getAllDownloads(DownloadType type);
    @Query("SELECT * FROM downloads where downloadType = :type")
    List<Download>  getAllDownloads_(DownloadType type);
    /**
     * The default conflict strategy aborts, so inserting an existing primary key throws.
     */
    @Insert
    void insert(Download download);
    @Delete
    void delete(Download download);
    @Query("DELETE FROM downloads WHERE id = :id")
    void delete(long id);
    /**
     * Returns null when no row has this mediaId; with duplicates, only the first row comes back.
     */
    @Query("SELECT * FROM downloads WHERE mediaId = :id")
    Download get(String id);
    @Query("SELECT * FROM downloads WHERE mediaId = :id")
    LiveData<Download> getDownload(String id);
    @Update
    void update(Download download);

}
