package com.calvalio.fastbrowser.models;

/**
 * One address-bar suggestion. type is 1 for a bookmark and 2 for a history entry.
 */
public class InputComplete {

    private String url;
    private String title;
    private int type;

    public InputComplete(String url, String title, int type) {
        this.url = url;
        this.title = title;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
