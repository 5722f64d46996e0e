/*
 * Records one download for LitePal: its source URL, MIME type, name, sizes, state code, category
 * and the downloader's task id, plus a selection flag for lists. The same object is what a
 * DownloadMessage carries over EventBus when the download's state changes, so listeners read the
 * fields set here.
 */
package com.calvalio.fastbrowser.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A stored download. status is -1 queued, 0 pending, 1 running, 2 done, 3 paused, 4 error; taskId
 * is the downloader's task id. checked is a list-only flag and is not stored.
 */
public class DownloadFile extends LitePalSupport {

    private long id;
    private String url;
    private String mimeType;
    private String fileName;
    /**
     * Both sizes are plain byte counts with no range checks here; passed to Utils.getPrintSize,
     * 1572864 gives 1536 KB and then "1.50MB".
     */
    private long fileSize;
    private long savedSize;
    /**
     * The codes -1 to 4 listed above are only a convention, because the setter accepts any int.
     */
    private int status;
    private String fileType;
    private Date downloadDate;
    /**
     * This is kept apart from id, since id names the stored row and taskId names the downloader's
     * task, so the two values can differ.
     */
    private int taskId;
    private transient boolean checked;

    public DownloadFile() {
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSavedSize() {
        return savedSize;
    }

    public void setSavedSize(long savedSize) {
        this.savedSize = savedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
