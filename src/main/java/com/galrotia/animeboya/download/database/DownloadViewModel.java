/*
 * Application-scoped view model that forwards every call to one DownloadRepository, so threading
 * follows the repository. The List and single-Download getters query on the caller's thread, while
 * the callback and write methods queue on the database executor.
 */
package com.galrotia.animeboya.download.database;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import java.util.List;

public class DownloadViewModel extends AndroidViewModel {
    private final DownloadRepository repository;

    public DownloadViewModel(@NonNull Application application) {
        super(application);
        repository = new DownloadRepository(application);
    }

    /**
     * getINSTANCE creates this on its first call and reuses it after that, ignoring any
     * application passed later. It is built with new rather than through a ViewModelProvider.
     */
    public static DownloadViewModel INSTANCE;
    public static DownloadViewModel getINSTANCE(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new DownloadViewModel(application);
        }
        return INSTANCE;
    }

    public void delete(long id){
        repository.delete(id);
    }

    public void delete(Download download){
        repository.delete(download);
    }

    /**
     * Blocking call; it must be made from a background thread.
     */
    public List<Download> getAllDownloads(){
        return repository.getAllDownloads();
    }

    public List<Download> getAllDownloads(DownloadStatus status){
        return repository.getAllDownloads(status);
    }

    public List<Download> getAllDownloads(DownloadType type){
        return repository.getAllDownloads(type);
    }

    public void getAllDownloads(Callback callback){
        repository.getAllDownloads(callback);
    }

    public void getAllDownloads(DownloadStatus status, Callback callback){
        repository.getAllDownloads(status, callback);
    }

    public void getAllDownloads(DownloadType type, Callback callback){
        repository.getAllDownloads(type, callback);
    }

    /**
     * Blocking call with the same thread rule as the List getters.
     */
    public Download getDownload(String url){
        return repository.getDownload(url);
    }

    public void getDownload(String url, SingleDownloadCallback callback){
        repository.getDownload(url, callback);
    }

    public void insert(Download download){
        repository.insert(download);
    }

    public void update(Download download){
        repository.update(download);
    }


}
