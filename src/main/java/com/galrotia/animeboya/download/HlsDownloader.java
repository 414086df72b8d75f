/*
 * Downloads an HLS video by fetching its m3u8 playlist, saving each listed segment into a hidden
 * per-download temp folder, and joining the segments in playlist order into the final file.
 * download drives the flow: getIndexFile, then analysisIndex, then either downLoadIndexFile on the
 * calling thread or downLoadIndexFileAsync with DownloadThread workers that the caller polls.
 * Progress, failure and removal are reported through the Download object and the view model. The
 * workers and the polling caller share two pieces of state: the map from segment index to path,
 * and the error flag.
 */
package com.galrotia.animeboya.download;

import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.models.Download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

public class HlsDownloader {

    /**
     * Page URL sent as the Referer header on every request.
     */
    private final String src;
    /**
     * Playlist URL cut after its last slash, used as the base that relative segment names resolve
     * against.
     */
    private final String preUrlPath;
    private final Download download;
    private final String tempFolderPath;
    private final DownloadViewModel viewModel;
    /**
     * Sets the chunk size for the async path, so the real number of threads can be lower.
     */
    private int threadQuantity = 10;
    /**
     * Set by any failing segment download, including from worker threads, and read by the polling
     * loop in download, hence volatile.
     */
    private volatile boolean error = false;

    public HlsDownloader(Download download, String url, DownloadViewModel viewModel) {
        this.viewModel = viewModel;
        this.download = download;
        // For a playlist URL ending in /a/b/index.m3u8 this keeps everything up to and including
        // /a/b/, so a segment named 0.ts resolves to /a/b/0.ts.
        this.preUrlPath = download.getUrl().substring(0, download.getUrl().lastIndexOf("/") + 1);
        this.src = url;
        //创建临时路径
        this.tempFolderPath = download.getFilePath() + File.separator + "." + download.getDownloadId();
        // The folder is a dot plus the download id inside the target directory, so several
        // downloads to one directory get separate folders.
        File file = new File(tempFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Streams the response body of url into filePath, overwriting it. Both streams are closed even
     * when a read fails, which can leave a partial file for the caller's cleanup.
     */
    private void downloadNet(String url, String filePath) throws Exception {
        URLConnection urlConnection = getUrlConnection(new URL(url));
        try (InputStream inputStream = urlConnection.getInputStream();
             FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            int len = 0;
            byte[] bytes = new byte[1204];
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
        }
    }

    /**
     * Referer is the page URL given at construction, and Host is taken from the requested URL, so
     * segments on another host get their own Host value.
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
        // The playlist text is newline-joined and . does not match line breaks, so each match
        // stays within one line and runs from its start to the last ts in it; for example
        // seg-1.ts?x=1 yields seg-1.ts.
        Matcher matcher = Pattern.compile(".*ts").matcher(indexFileData);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }

    /**
     * Joins the temp segments in key order 0 to size-1 into the download's absolute path, deleting
     * each part after copying it and skipping any part whose file is missing. Returns null for an
     * empty map; otherwise it returns the file name after the database entry is removed.
     */
    public String composeFile(HashMap<Integer, String> fileMap) throws Exception {
        if (fileMap.isEmpty()) {
            return null;
        }
        String fileName = download.getAbsoluteFilePath();
        File file = new File(fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] byt = new byte[1024];
            int len = 0;
            String temp = null;
            for (int i = 0; i < fileMap.size(); i++) {
                temp = fileMap.get(i);
                File readFile = new File(temp);
                if (readFile.exists()) {
                    try (FileInputStream fis = new FileInputStream(readFile)) {
                        while ((len = fis.read(byt)) != -1) {
                            fileOutputStream.write(byt, 0, len);
                        }
                    }
                    //删除临时文件
                    readFile.delete();
                }
            }
        }
        File folder = new File(tempFolderPath);
        // File.delete removes only an empty directory, so the folder stays if any file is still
        // inside it.
        if (folder.isDirectory())
            folder.delete();
        viewModel.delete(download);
        return download.getFileName();
    }

    /**
     * Sequential path that saves segment i as i.ts and stores progress after each one. The path is
     * mapped before its download, so after a failure the returned map also holds the failed index,
     * and the error flag tells download to discard it.
     */
    public HashMap<Integer, String> downLoadIndexFile(List<String> indexFileData) {
        HashMap<Integer, String> hashMap = new HashMap<>();
        download.setBlocks(indexFileData.size());
        viewModel.update(download);
        for (int i = 0; i < indexFileData.size(); i++) {
            String str = indexFileData.get(i);
            String filePath = tempFolderPath + File.separator + i + ".ts";
            hashMap.put(i, filePath);
            try {
                downloadNet(new URL(new URL(preUrlPath), str).toString(), filePath);
                download.setCurrentBlock(i + 1);
                viewModel.update(download);
                System.out.println(
                        "success\uff1a" + (i + 1) + "/" + indexFileData.size()
                );
            } catch (Exception e) {
                error = true;
                download.setStatus(DownloadStatus.ERROR);
                download.setMsg("Failed");
                viewModel.update(download);
                e.printStackTrace();
                System.err.println("failed: " + (i + 1) + "/" + indexFileData.size());
                // Stops at the first failure, so later segments are never tried.
                return hashMap;
            }

        }
        return hashMap;
    }

    /**
     * Splits the list into contiguous inclusive ranges, starts one DownloadThread per range and
     * returns at once; the threads fill hashMap while the caller polls it.
     */
    public void downLoadIndexFileAsync(final List<String> indexFileData, final HashMap<Integer, String> hashMap) throws Exception {

        // Ceiling division: 23 segments with 10 threads gives range 3, so the ranges are 0-2, 3-5
        // up to 21-22, eight threads in all.
        int range = (indexFileData.size() + threadQuantity - 1) / threadQuantity;
        //根据list长度与线程数量，得到步长，即每个线程平均处理任务的数量

        if (range == 0)
            range = indexFileData.size();

        // An empty list gives range 0, and then this loop starts no thread.
        for (int i = 0; i < indexFileData.size(); i = i + range) {
            int start = i;//开始条
            int end = i + range - 1;//结束条
            // Clamps the last range, so in the example above 21-23 becomes 21-22.
            if (end >= indexFileData.size() - 1) {
                end = indexFileData.size() - 1;
            }
            Thread thread = new DownloadThread(indexFileData, start, end, hashMap);
            thread.start();
        }
    }

    /**
     * Blocks the calling thread until all segments finish or one fails; async only decides whether
     * the segments are fetched in parallel.
     */
    public void download(boolean async) throws Exception {
        //获取m3u8文件
        download.setStatus(DownloadStatus.PENDING);
        viewModel.update(download);
        String indexFile = getIndexFile();
        //解析m3u8文件列表
        List<String> indexFileData = analysisIndex(indexFile);
        HashMap<Integer, String> filePathMap = new HashMap<>();
        download.setStatus(DownloadStatus.RUNNING);
        if (async) {
            downLoadIndexFileAsync(indexFileData, filePathMap);
            // a failed thread stops early, so the map would never fill up
            while (!error) {
                synchronized (filePathMap) {
                    // The size is read under the same lock the workers hold for put, because
                    // HashMap is not thread-safe.
                    if (filePathMap.size() >= indexFileData.size()) break;
                }
                // Checks every three seconds, so completion can be noticed up to three seconds
                // late.
                Thread.sleep(3000);
            }
        } else {
            filePathMap = downLoadIndexFile(indexFileData);
        }
        // On failure, or for a playlist without segments, the temp folder and the download entry
        // are removed, so nothing partial remains.
        if (error || filePathMap.isEmpty()) {
            DownloadUtil.deleteRecursive(new File(tempFolderPath));
            download.delete();
            viewModel.delete(download);
            return;
        }
        // Reached only when no segment failed and at least one path was mapped.
        composeFile(filePathMap);


    }

    public Download getDownload() {
        return download;
    }

    /**
     * Reads the whole playlist as UTF-8 and rejoins its lines with newlines, which analysisIndex
     * relies on to keep each match within one line.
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

    public String getTempFolderPath() {
        return tempFolderPath;
    }

    public int getThreadQuantity() {
        return threadQuantity;
    }

    /**
     * Takes effect only for later calls to downLoadIndexFileAsync.
     */
    public void setThreadQuantity(int threadQuantity) {
        this.threadQuantity = threadQuantity;
    }

    /**
     * Worker for one inclusive index range. As an inner class it writes into the outer temp folder
     * and shares the outer error flag, download and view model.
     */
    public class DownloadThread extends Thread {
        private final List<String> urlList;
        private final int startIndex;
        private final int endIndex;
        private final HashMap<Integer, String> keyFileMap;

        public DownloadThread(List<String> urls, int start, int end, HashMap<Integer, String> keyFileMap) {
            this.urlList = urls;
            this.startIndex = start;
            this.endIndex = end;
            this.keyFileMap = keyFileMap;
        }

        @Override
        public void run() {
            String filePath, url, msg;// 下载路径
            for (int i = this.startIndex; i <= this.endIndex; i++) {
                url = urlList.get(i);
                filePath = tempFolderPath + File.separator + i + ".ts";
                // The thread label is startIndex divided by the range length, plus one; for
                // example, start 6 with length 3 gives thread 3. The %s and %d slots receive the
                // outcome and the map size when printed.
                msg = "%s: Thread " + ((this.startIndex / (this.endIndex - this.startIndex + 1)) + 1) + ", " + (i + 1) + "/" + urlList.size() + ", Total: %d";
                try {
                    downloadNet(new URL(new URL(preUrlPath), url).toString(), filePath);
                    // Only successful segments are mapped, so the map reaches the segment count
                    // only after every worker finishes its whole range.
                    synchronized (keyFileMap) { keyFileMap.put(i, filePath); }
                } catch (Exception e) {
                    error = true;
                    download.setStatus(DownloadStatus.ERROR);
                    download.setMsg("Failed");
                    viewModel.update(download);
                    e.printStackTrace();
                    System.err.println(String.format(msg, "Failed", keyFileMap.size()));
                    // Stops only this worker; the other threads keep working through their ranges.
                    break;
                }
                System.out.println(String.format(msg, "Success", keyFileMap.size()));
            }
        }
    }
}
