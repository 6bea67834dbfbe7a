/*
 * Carries the title, description, content URL and image URL passed to shareFaceBook; each is a
 * plain string, stored as given without checking its form, and null until set.
 */
package com.lorravo.sdk.share;

/**
 * 分享到 Facebook 的内容
 */
public class ShareContent {

    private String contentTitle;
    private String contentDescription;
    private String contentUrl;
    private String imageUrl;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
