package com.calvalio.fastbrowser.models;

/**
 * EventBus event carrying a download whose state changed.
 */
public class DownloadMessage {

    public DownloadFile file;

    public DownloadMessage(DownloadFile file) {
        this.file = file;
    }
}
