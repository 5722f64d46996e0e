/*
 * Holds one bookmark row for LitePal to save and load, plus two in-memory flags that a list uses
 * to mark day headers and selected rows.
 */
package com.calvalio.fastbrowser.models;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A stored bookmark. itemTitle and checked are list-only flags and are not stored: a title row
 * carries only the day in createdAt.
 */
public class Bookmark extends LitePalSupport implements Serializable {

    /**
     * There is a getter only; LitePal assigns the value when the row is saved or loaded.
     */
    private long id;
    private String title;
    private String url;
    private Date createdAt;
    /**
     * Being transient, this flag and checked are also skipped by Java serialization, so a
     * deserialized copy has both false.
     */
    private transient boolean itemTitle;
    private transient boolean checked;

    public Bookmark() {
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

    public boolean isItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(boolean itemTitle) {
        this.itemTitle = itemTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
