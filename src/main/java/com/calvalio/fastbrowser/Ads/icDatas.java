/*
 * Plain holder for one listed app; lrAdapterForRecycler uses the icon as a URL to download and
 * cache, the name as row text and the package to build the store link.
 */
package com.calvalio.fastbrowser.Ads;

/**
 * One app of the icon list (tapp_icon, tapp_name, tapp_package) shown by lrAdapterForRecycler.
 */
public class icDatas {
    private String app_icon;
    private String app_name;
    private String package_name;

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
