package com.calvalio.fastbrowser.Ads;

/**
 * One slider entry (ad_image, ad_link) filled by AppClass.fetchSlider.
 */
public class ImageModel {
    private String image;
    private String link;

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
