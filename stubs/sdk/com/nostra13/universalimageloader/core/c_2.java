// Stand-in for universal-image-loader's display options as the app builds them (obfuscated name
// core.c_2), with their builder c_2.a.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class c_2 extends DisplayImageOptions {

    private c_2(a builder) {
        super(builder.imageResOnLoading, builder.imageResOnFail, builder.cacheInMemory, builder.cacheOnDisk,
                builder.resetViewBeforeLoading, builder.scaleType, builder.bitmapConfig, builder.displayer);
    }

    public static class a {

        private int imageResOnLoading;
        private int imageResOnFail;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean resetViewBeforeLoading;
        private ImageScaleType scaleType;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private com.nostra13.universalimageloader.core.b.a displayer = new com.nostra13.universalimageloader.core.b.b();

        /** Drawable shown while loading. */
        public a a(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        /** Drawable shown for an empty URI or a failed load. */
        public a b(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        /** Keep decoded bitmaps in the memory cache. */
        public a a() {
            cacheInMemory = true;
            return this;
        }

        /** Keep downloaded images in the disk cache. */
        public a b() {
            cacheOnDisk = true;
            return this;
        }

        /** Clear the view before loading when no loading drawable is set. */
        public a c() {
            resetViewBeforeLoading = true;
            return this;
        }

        public a a(ImageScaleType imageScaleType) {
            scaleType = imageScaleType;
            return this;
        }

        public a a(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public a a(com.nostra13.universalimageloader.core.b.a bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        /** Builds the options. */
        public c_2 d() {
            return new c_2(this);
        }
    }
}
