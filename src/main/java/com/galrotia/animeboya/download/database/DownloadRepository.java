/*
 * Wraps the Room DAO for download records and decides which thread each call runs on. Public
 * writes and callback-style reads queue a Runnable on DownloadDatabase.databaseWriteExecutor. That
 * Runnable runs a static helper, which calls a private method that reaches the DAO; reads then
 * post the resulting LiveData through mainThreadExecutor to the caller's callback. Methods that
 * return a List or a Download directly query on the calling thread. Because the executor has one
 * thread, queued work runs in the order it was submitted.
 */
package com.galrotia.animeboya.download.database;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import java.util.List;

public class DownloadRepository {
    private final DownloadDao downloadDao;

    public DownloadRepository(Application application) {
        // Every repository uses the process-wide database instance, and so shares its single DAO.
        DownloadDatabase db = DownloadDatabase.getDatabase(application);
        downloadDao = db.downloadDao();
    }

    /**
     * Called from DownloadCallbackTask on the main thread, like the other deliver methods.
     */
    public static void deliverTypeDownloads(Callback callback, LiveData data) {
        callback.response(data);
    }

    /**
     * The static load, insert, update and delete helpers run on the database executor and only
     * forward to the matching private method.
     */
    public static void loadDownload(DownloadRepository repository, String url, SingleDownloadCallback callback) {
        repository.fetchDownload(url, callback);
    }

    public static void loadDownloadsByStatus(DownloadRepository repository, DownloadStatus status, Callback callback) {
        repository.fetchDownloadsByStatus(status, callback);
    }

    public static void loadAllDownloads(DownloadRepository repository, Callback callback) {
        repository.fetchAllDownloads(callback);
    }

    public static void deliverStatusDownloads(Callback callback, LiveData data) {
        callback.response(data);
    }

    public static void insertDownload(DownloadRepository repository, Download download) {
        repository.addDownload(download);
    }

    public static void loadDownloadsByType(DownloadRepository repository, DownloadType type, Callback callback) {
        repository.fetchDownloadsByType(type, callback);
    }

    public static void deliverDownload(SingleDownloadCallback callback, LiveData data) {
        callback.response(data);
    }

    public static void deleteDownloadById(DownloadRepository repository, long id) {
        repository.removeDownloadById(id);
    }

    public static void updateDownload(DownloadRepository repository, Download download) {
        repository.modifyDownload(download);
    }

    public static void deleteDownload(DownloadRepository repository, Download download) {
        repository.removeDownload(download);
    }

    public static void deliverAllDownloads(Callback callback, LiveData data) {
        callback.response(data);
    }

    private void removeDownload(Download download){
        downloadDao.delete(download);
    }

    private void removeDownloadById(long id){
        downloadDao.delete(id);
    }

    private void fetchAllDownloads(Callback callback){
        // Room builds this LiveData query without running it. The query runs when observed and
        // reruns after writes to `downloads`, so the callback receives a live result rather than a
        // snapshot.
        LiveData<List<Download>> downloadList = downloadDao.getAllDownloads();
        // Kind 2 makes DownloadCallbackTask call deliverAllDownloads.
        DownloadDatabase.mainThreadExecutor.execute(new DownloadCallbackTask(callback, downloadList, 2));
    }

    private void fetchDownloadsByType(DownloadType type, Callback callback){
        LiveData<List<Download>> downloadList = downloadDao.getAllDownloads(type);
        // Kind 1 makes DownloadCallbackTask call deliverTypeDownloads.
        DownloadDatabase.mainThreadExecutor.execute(new DownloadCallbackTask(callback, downloadList, 1));
    }

    private void fetchDownloadsByStatus(DownloadStatus status, Callback callback){
        LiveData<List<Download>> downloadList = downloadDao.getAllDownloads(status);

        // Kind 0 makes DownloadCallbackTask call deliverStatusDownloads.
        DownloadDatabase.mainThreadExecutor.execute(new DownloadCallbackTask(callback, downloadList, 0));
    }

    private void fetchDownload(String url,  SingleDownloadCallback callback){
        LiveData<Download> download = downloadDao.getDownload(url);
        // This read uses a lambda instead of DownloadCallbackTask because its callback type is
        // SingleDownloadCallback.
        DownloadDatabase.mainThreadExecutor.execute(() -> deliverDownload(callback, download));
    }

    private void addDownload(Download download){
        downloadDao.insert(download);
    }

    private void modifyDownload(Download download){
        downloadDao.update(download);
    }

    public void delete(long id){
        // Queued like the other writes, so it runs after any work submitted earlier.
        DownloadDatabase.databaseWriteExecutor.execute(() -> deleteDownloadById(this, id));
    }


    public void delete(Download download){
        // Kind 0 makes DownloadWriteTask delete.
        DownloadDatabase.databaseWriteExecutor.execute(new DownloadWriteTask(this, download, 0));
    }

    /**
     * Queries on the calling thread. Room rejects non-LiveData queries on the main thread by
     * default, and the builder does not allow them, so callers must be on a background thread.
     */
    public List<Download> getAllDownloads(){
        return downloadDao.getAllDownloads_();
    }

    public List<Download> getAllDownloads(DownloadStatus status){
        return downloadDao.getAllDownloads_(status);
    }

    public List<Download> getAllDownloads(DownloadType type){
        return downloadDao.getAllDownloads_(type);
    }

    public void getAllDownloads(Callback callback){
        DownloadDatabase.databaseWriteExecutor.execute(() -> loadAllDownloads(this, callback));
    }

    public void getAllDownloads(DownloadStatus status, Callback callback){
        DownloadDatabase.databaseWriteExecutor.execute(() -> loadDownloadsByStatus(this, status, callback));
    }

    public void getAllDownloads(DownloadType type, Callback callback){
        DownloadDatabase.databaseWriteExecutor.execute(() -> loadDownloadsByType(this, type, callback));
    }

    /**
     * Blocking lookup by url, with the same thread rule as the list getters.
     */
    public Download getDownload(String url){
        return downloadDao.get(url);
    }

    public void getDownload(String url, SingleDownloadCallback callback){
        // The write executor also runs reads, so this lookup waits behind any insert or update
        // queued before it.
        DownloadDatabase.databaseWriteExecutor.execute(() -> loadDownload(this, url, callback));
    }

    public void insert(Download download){
        // Kind 2 falls to the default branch of DownloadWriteTask, which inserts.
        DownloadDatabase.databaseWriteExecutor.execute(new DownloadWriteTask(this, download, 2));
    }

    public void update(Download download){
        // Kind 1 makes DownloadWriteTask update.
        DownloadDatabase.databaseWriteExecutor.execute(new DownloadWriteTask(this, download, 1));
    }


}
