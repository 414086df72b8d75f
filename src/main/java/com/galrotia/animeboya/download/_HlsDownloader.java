/*
 * Storage-access variant of the HLS downloader that writes through document URIs under a
 * user-picked directory instead of plain file paths. download fetches and parses the playlist,
 * downLoadIndexFile stores each segment as a document in a hidden per-download folder, and
 * composeFile joins them in order into the final document before the database entry is removed. It
 * runs on the calling thread only, and cancel can stop it between segments from another thread.
 * Success is announced by a COMPLETE_DOWNLOAD broadcast that carries the download id.
 */
package com.galrotia.animeboya.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.models.Download;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class _HlsDownloader {

    /**
     * Page URL sent as the Referer header.
     */
    private final String src;
    /**
     * Playlist URL up to and including its last slash, used as the base for relative segment
     * names.
     */
    private final String preUrlPath;
    private final Download download;
    private final DownloadViewModel viewModel;
    /**
     * These are static and set again by every new instance from its Context, so a newly picked
     * directory is used by the next download.
     */
    private static ContentResolver contentResolver;
    private static DocumentFile pickedDir;
    private boolean error = false;
    /**
     * Volatile because cancel is called from another thread while download loops.
     */
    private volatile boolean cancelled = false;
    private DocumentFile tempDirectory;
    /**
     * Output document, set by composeFile.
     */
    private DocumentFile file;
    private DocumentFile fileDirectory;
    private final Context context;

    public _HlsDownloader(Download download, String url, DownloadViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.download = download;
        this.preUrlPath = download.getUrl().substring(0, download.getUrl().lastIndexOf("/") + 1);
        this.src = url;
        this.context = context;
        contentResolver = context.getContentResolver();
        pickedDir = DownloadUtil.getPickedDirectory(context);
        // Creates the download's subfolder path under the picked directory, then the hidden temp
        // folder named with a dot plus the download id.
        fileDirectory = DownloadUtil.createNestedDirectory(pickedDir, download.getFilePath());
        tempDirectory = DownloadUtil.createDirectory(fileDirectory, "." + download.getDownloadId());
    }

    /**
     * Streams the response into the document at uri through the resolver; both streams close even
     * when a read fails.
     */
    private void downloadNet(String url, Uri uri) throws Exception {
        URLConnection urlConnection = getUrlConnection(new URL(url));
        try (InputStream inputStream = urlConnection.getInputStream();
             FileOutputStream fileOutputStream = (FileOutputStream) contentResolver.openOutputStream(uri)) {
            int len = 0;
            byte[] bytes = new byte[1204];
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
        }
    }

    /**
     * Uses the same request headers as the file-based downloader, with Host following each
     * requested URL.
     */
    private URLConnection getUrlConnection(URL url) throws Exception {
        URLConnection urlConnection = url.openConnection();
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setRequestProperty("Accept-Language", "en-IN,en;q=0.9,ur-IN;q=0.8,ur;q=0.7,en-GB;q=0.6,en-US;q=0.5");
        urlConnection.setRequestProperty("Connection", "keep-alive");
        urlConnection.setRequestProperty("Origin", "https://vidstreaming.io");
        urlConnection.setRequestProperty("Referer", this.src);
        urlConnection.setRequestProperty("Sec-Fetch-Mode", "cors");
        urlConnection.setRequestProperty("Sec-Fetch-Site", "cross-site");
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.88 Safari/537.36");
        urlConnection.setRequestProperty("Host", url.getHost());
        return urlConnection;
    }

    public List<String> analysisIndex(String indexFileData) throws Exception {
        // Each match runs from the start of a line to the last ts on it, because . does not cross
        // the newlines that getIndexFile inserts.
        Matcher matcher = Pattern.compile(".*ts").matcher(indexFileData);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }


    /**
     * Reuses currentBlock as joining progress. It is set to the segment number and written to the
     * database after every joined segment.
     */
    public void composeFile(HashMap<Integer, Uri> fileMap) throws Exception {
        if (fileMap.isEmpty()) {
            return ;
        }
        // The status changes only in memory here; the first per-segment update writes it to the
        // database.
        download.setStatus(DownloadStatus.PROCESSING);
        file = DownloadUtil.createFile(fileDirectory, download.getFileName());
        try (FileOutputStream fileOutputStream = (FileOutputStream) contentResolver.openOutputStream(file.getUri())) {
            byte[] byt = new byte[1024];
            int len = 0;
            Uri temp = null;
            for (int i = 0; i < fileMap.size(); i++) {
                temp = fileMap.get(i);
                // URIs that are not documents are skipped and add no progress.
                if (DocumentFile.isDocumentUri(context, temp)) {
                    try (FileInputStream fis = (FileInputStream) contentResolver.openInputStream(temp)) {
                        while ((len = fis.read(byt)) != -1) {
                            fileOutputStream.write(byt, 0, len);
                        }
                    }
                    download.setCurrentBlock(i + 1);
                    viewModel.update(download);
                    // A failed deletion is ignored so that joining continues with the next
                    // segment.
                    try {
                        DocumentsContract.deleteDocument(context.getContentResolver(), temp);
                    }catch (Exception ignored){

                    }
                }
            }
        }
        tempDirectory.delete();
        viewModel.delete(download);
    }

    /**
     * Each temp document is created and mapped before its download, so a failed or cancelled run
     * returns a map that includes that index, with error set.
     */
    public HashMap<Integer, Uri> downLoadIndexFile(List<String> indexFileData) throws IOException {
        HashMap<Integer, Uri> hashMap = new HashMap<>();
        download.setBlocks(indexFileData.size());
        viewModel.update(download);
        for (int i = 0; i < indexFileData.size(); i++) {
            String str = indexFileData.get(i);
            Uri uri = DownloadUtil.createFile(tempDirectory, i + ".ts").getUri();
            hashMap.put(i, uri);
            try {
                // Cancellation is raised as an exception so it takes the same catch path and marks
                // the download ERROR.
                if (cancelled) throw new IOException("Download cancelled");
                downloadNet(new URL(new URL(preUrlPath), str).toString(), uri);
                download.setCurrentBlock(i + 1);
                viewModel.update(download);
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
                download.setStatus(DownloadStatus.ERROR);
                download.setMsg("Failed");
                viewModel.update(download);
                return hashMap;
            }

        }
        return hashMap;
    }

    /**
     * Runs synchronously only. The COMPLETE_DOWNLOAD broadcast is sent only after composeFile
     * returns without throwing. A playlist without segments is cleaned up like a failure.
     */
    public void download() throws Exception {
        //获取m3u8文件
        download.setStatus(DownloadStatus.PENDING);
        viewModel.update(download);
        String indexFile = getIndexFile();
        //解析m3u8文件列表
        List<String> indexFileData = analysisIndex(indexFile);
        HashMap<Integer, Uri> filePathMap = new HashMap<>();
        download.setStatus(DownloadStatus.RUNNING);
        try {
            filePathMap = downLoadIndexFile(indexFileData);
        } catch (Exception e){
            e.printStackTrace();
            error = true;
        } finally {
            // The finally block runs even after an exception in the segment phase. A failure or an
            // empty playlist deletes the temp folder and the entry; otherwise the segments are
            // joined.
            if (error || filePathMap.isEmpty()) {
                DownloadUtil.deleteRecursive(tempDirectory);
                if(file != null)
                    DownloadUtil.deleteRecursive(file);
                file = null;
                viewModel.delete(download);
            } else {
                // An exception thrown here skips the broadcast and propagates out of download.
                composeFile(filePathMap);
                Intent intent = new Intent();
                intent.putExtra("download_id", download.getDownloadId());
                intent.setAction("COMPLETE_DOWNLOAD");
                context.sendBroadcast(intent);
            }
        }

    }

    public Download getDownload() {
        return download;
    }

    /**
     * Stops the download before its next segment; it then ends as a failed one.
     */
    public void cancel() {
        cancelled = true;
    }

    public DocumentFile getFile() {
        return file;
    }

    /**
     * Reads the playlist as UTF-8 and rejoins its lines with newlines for analysisIndex.
     */
    public String getIndexFile() throws Exception {
        URLConnection urlConnection = getUrlConnection(new URL(download.getUrl()));
        urlConnection.connect();
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8)
        );
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * True after a segment failure, a cancellation or any exception from the segment phase.
     */
    public boolean isError() {
        return error;
    }

    public DocumentFile getTempDir() {
        return tempDirectory;
    }

}
