package com.alsaza.dianxiaobao.entity;

import android.graphics.Bitmap;

/**
 * One picked photo of an alarm closing: its thumbnail, upload progress in percent, whether the
 * upload has finished (upLoud) and the URL the server gave it.
 */
public class ImageEntity {
    private Bitmap bitmap;
    private int progress;
    private boolean upLoud;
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

    public boolean isUpLoud() {
        return upLoud;
    }

    public void setUpLoud(boolean upLoud) {
        this.upLoud = upLoud;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
