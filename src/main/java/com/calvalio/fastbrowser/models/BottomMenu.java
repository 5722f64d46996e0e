package com.calvalio.fastbrowser.models;

/**
 * One entry of the bottom menu: a label and a drawable resource id.
 */
public class BottomMenu {

    private String title;
    private int icon;

    public BottomMenu(String title, int icon) {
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
