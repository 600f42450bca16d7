// Stand-in for universal-image-loader's DisplayImageOptions: how one image is loaded and shown. Built
// with c_2.a; createSimple() gives the plain options (no caching, bitmap shown as it is).
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayImageOptions {

    /** Drawable shown while loading (0: none). */
    final int imageResOnLoading;
    /** Drawable shown for an empty URI or a failed load (0: none). */
    final int imageResOnFail;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    /** Clear the view before loading when no loading drawable is set. */
    final boolean resetViewBeforeLoading;
    /** Null: decode at full size. */
    public final ImageScaleType scaleType;
    public final Bitmap.Config bitmapConfig;
    final com.nostra13.universalimageloader.core.b.a displayer;

    DisplayImageOptions(int imageResOnLoading, int imageResOnFail, boolean cacheInMemory, boolean cacheOnDisk,
            boolean resetViewBeforeLoading, ImageScaleType scaleType, Bitmap.Config bitmapConfig,
            com.nostra13.universalimageloader.core.b.a displayer) {
        this.imageResOnLoading = imageResOnLoading;
        this.imageResOnFail = imageResOnFail;
        this.cacheInMemory = cacheInMemory;
        this.cacheOnDisk = cacheOnDisk;
        this.resetViewBeforeLoading = resetViewBeforeLoading;
        this.scaleType = scaleType;
        this.bitmapConfig = bitmapConfig;
        this.displayer = displayer;
    }

    public static DisplayImageOptions createSimple() {
        return new c_2.a().d();
    }
}
