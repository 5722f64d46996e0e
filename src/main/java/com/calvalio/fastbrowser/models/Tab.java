package com.calvalio.fastbrowser.models;

import android.graphics.Bitmap;

import org.litepal.crud.LitePalSupport;

/**
 * A browser tab. Title and url are stored so tabs can be restored; the thumbnail is only kept in
 * memory for the tab list.
 */
public class Tab extends LitePalSupport {

    private long id;
    private String title;
    private String url;
    private transient Bitmap thumbnail;

    public Tab() {
    }

    public Tab(String title, String url, Bitmap thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
