package com.quavatro.infrastructure.util.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.c.b;

public final class UrlImageViewAware extends b {
    /**
     * Kept so RoundedBitmapDisplayer can key the rounded-bitmap caches by url. The constructor
     * stores whatever it is given, null included.
     */
    private String url = "";

    /**
     * 包装 ImageView, 同时记录加载的图片地址
     *
     * @param imageView Target {@link android.widget.ImageView ImageView} for image displaying
     */
    public UrlImageViewAware(ImageView imageView, String url) {
        super(imageView);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
