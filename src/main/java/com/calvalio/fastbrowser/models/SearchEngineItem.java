package com.calvalio.fastbrowser.models;

/**
 * One search engine of the engine picker: its name and its drawable resource id.
 */
public class SearchEngineItem {

    private String title;
    private int icon;

    public SearchEngineItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
