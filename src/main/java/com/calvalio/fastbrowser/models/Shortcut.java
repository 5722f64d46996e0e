package com.calvalio.fastbrowser.models;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A stored home-page shortcut with its site icon as PNG bytes. addBtn marks the in-memory "add"
 * entry at the end of the grid and is not stored.
 */
public class Shortcut extends LitePalSupport implements Serializable {

    private long id;
    private String title;
    private String url;
    private byte[] icon;
    private Date createdAt;
    private transient boolean addBtn;

    public Shortcut() {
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

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getAddBtn() {
        return addBtn;
    }

    public void setAddBtn(boolean addBtn) {
        this.addBtn = addBtn;
    }
}
