/*
 * Mutable state of one picked photo through its upload: the screen sets the bitmap when the photo
 * is picked, updates progress while it is sent, and sets url together with uploaded true only when
 * the server accepts it.
 */
package com.alsaza.dianxiaobao.entity;

import android.graphics.Bitmap;

/**
 * One picked photo of an alarm closing: its thumbnail, upload progress in percent, whether the
 * upload has finished (uploaded) and the URL the server gave it.
 */
public class ImageEntity {
    private Bitmap bitmap;
    /**
     * Whole percent from 0 to 100.
     */
    private int progress;
    private boolean uploaded;
    private String url;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
