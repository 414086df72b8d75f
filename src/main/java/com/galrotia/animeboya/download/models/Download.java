/*
 * Holds one download's state: its source URL, target folder and file name, its kind, its status
 * and an optional message. Progress counters are block counts for segmented downloads and byte
 * counts for direct ones, and getProgress reads whichever pair matches the type. The file helpers
 * all work on the folder and name joined by a slash, and check the on-disk file against the
 * recorded byte count before a resume.
 */
package com.galrotia.animeboya.download.models;

import androidx.documentfile.provider.DocumentFile;

import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;

import java.io.File;
import java.io.IOException;

public class Download {

    /**
     * blocks is the total and currentBlock the number reached; getProgress reads both only for
     * SEGMENTED downloads.
     */
    private int blocks;
    private int currentBlock;
    private String url;
    private String filePath;
    private String fileName;
    /**
     * For DIRECT downloads, fileLength is the total and downloadedLength the bytes written so far.
     */
    private long fileLength;
    private long downloadId;
    private DownloadStatus status;
    private long downloadedLength;

    private DownloadType type;

    /**
     * A non-empty message replaces the status line in the list row, and setStatus clears it.
     */
    private String msg;

    public Download() {
    }

    public Download(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.type = DownloadType.DIRECT;
        this.setStatus(DownloadStatus.PENDING);
    }

    public Download(String url, String filePath, String fileName, DownloadType type) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.type = type;
        this.setStatus(DownloadStatus.PENDING);
    }

    /**
     * Leaves fileName null, so it must be set before any method that builds the absolute path.
     */
    public Download(String url, String filePath, DownloadType type) {
        this.url = url;
        this.filePath = filePath;
        this.type = type;
        this.setStatus(DownloadStatus.PENDING);
    }

    /**
     * Adds a chunk size to the running byte count; the int is widened to long, so the total itself
     * can pass 2 GB.
     */
    public void addDownloadedSize(int value) {
        downloadedLength += value;
    }

    /**
     * Resuming is allowed only when the length DownloadUtil reports for the file equals the bytes
     * recorded here.
     */
    public boolean canResume() {
        long existingLen = DownloadUtil.verifyExistingFile(getAbsoluteFilePath());
        return existingLen == getDownloadedLength();
    }

    /**
     * The && short-circuits: when the directory step fails, the file is not created and false is
     * returned.
     */
    public boolean createFile() throws IOException {
        boolean directoryCreated = DownloadUtil.createDirectory(getFilePath());
        return directoryCreated && DownloadUtil.createFile(getFilePath(), getFileName());
    }

    /**
     * Wraps the absolute path in a DocumentFile and returns DownloadUtil's result for deleting it.
     */
    public boolean delete() {
        File file = new File(getAbsoluteFilePath());
        return DownloadUtil.deleteRecursive(DocumentFile.fromFile(file));
    }

    /**
     * Joins folder and name with a slash, e.g. /sdcard/Anime and ep1.mp4 give
     * /sdcard/Anime/ep1.mp4.
     */
    public String getAbsoluteFilePath() {
        return filePath + "/" + fileName;
    }

    public int getBlocks() {
        return blocks;
    }

    public int getCurrentBlock() {
        return currentBlock;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Multiplies before dividing. Segmented: block 3 of 8 gives 300 / 8 = 37. Direct: 512 of 2048
     * bytes gives 25. Zero blocks (the block count is not known yet) give 0. A zero file length
     * gives NaN, which casts to 0.
     */
    public int getProgress() {
        if (this.type == DownloadType.SEGMENTED) return getBlocks() == 0 ? 0 : getCurrentBlock() * 100 / getBlocks();
        return (int) (getDownloadedLength() * 100 / (double) getFileLength());
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public DownloadType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExist(){
        File file = new File(this.getAbsoluteFilePath());
        return file.exists();
    }

    public boolean isPaused(){
        return this.getStatus() == DownloadStatus.PAUSED;
    }

    public boolean isSegmentedDownload(){
        return this.type == DownloadType.SEGMENTED;
    }

    public void setBlocks(int blocks) {
        this.blocks = blocks;
    }

    public void setCurrentBlock(int currentBlock) {
        this.currentBlock = currentBlock;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Because every status change clears the message, callers that want a message shown must call
     * setMsg after setStatus.
     */
    public void setStatus(DownloadStatus status) {
        this.status = status;
        this.setMsg(null);
    }

    public void setType(DownloadType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Resets the downloaded length when the existing file's length does not match it
     */
    public void verifyPausedDownload(){
        String filePath = this.getAbsoluteFilePath();
        final File file = new File(filePath);
        // If no file exists, the recorded length is left as it is.
        if (file.exists()) {
            long length = file.length();
            if (length == this.getDownloadedLength()) {return;}
            this.setDownloadedLength(0L);
        }
    }

}
