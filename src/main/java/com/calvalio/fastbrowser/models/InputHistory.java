package com.calvalio.fastbrowser.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A stored site the user reached from the address bar, shown in the input history list.
 */
public class InputHistory extends LitePalSupport {

    private long id;
    private String title;
    private String url;
    private Date createdAt;

    public InputHistory() {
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
