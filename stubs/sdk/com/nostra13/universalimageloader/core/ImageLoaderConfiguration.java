// Stand-in for universal-image-loader's ImageLoaderConfiguration and its Builder: the caches, downloader,
// decoder and default display options ImageLoader works with.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public final class ImageLoaderConfiguration {

    final Context context;
    final com.nostra13.universalimageloader.a.b.a.b memoryCache;
    final com.nostra13.universalimageloader.a.a.a.b diskCache;
    final com.nostra13.universalimageloader.core.download.a downloader;
    final com.nostra13.universalimageloader.core.a.a decoder;
    final DisplayImageOptions defaultDisplayImageOptions;

    private ImageLoaderConfiguration(Builder builder) {
        this.context = builder.context;
        this.memoryCache = builder.memoryCache;
        this.diskCache = builder.diskCache;
        this.downloader = builder.downloader;
        this.decoder = builder.decoder;
        this.defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
    }

    public static class Builder {

        private final Context context;
        private com.nostra13.universalimageloader.a.b.a.b memoryCache;
        private com.nostra13.universalimageloader.a.a.a.b diskCache;
        private com.nostra13.universalimageloader.core.download.a downloader;
        private com.nostra13.universalimageloader.core.a.a decoder;
        private DisplayImageOptions defaultDisplayImageOptions;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /* a(), b() and c() are thread and logging settings of the original builder; this loader runs one
           small fixed pool and needs none of them. */

        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public Builder c() {
            return this;
        }

        /** FIFO: tasks run in the order they are given, the order this loader's pool keeps. */
        public Builder tasksProcessingOrder(QueueProcessingType type) {
            return this;
        }

        public Builder memoryCache(com.nostra13.universalimageloader.a.b.a.b cache) {
            this.memoryCache = cache;
            return this;
        }

        /** Disk cache. */
        public Builder a(com.nostra13.universalimageloader.a.a.a.b cache) {
            this.diskCache = cache;
            return this;
        }

        public Builder imageDownloader(com.nostra13.universalimageloader.core.download.a imageDownloader) {
            this.downloader = imageDownloader;
            return this;
        }

        public Builder imageDecoder(com.nostra13.universalimageloader.core.a.a imageDecoder) {
            this.decoder = imageDecoder;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            this.defaultDisplayImageOptions = options;
            return this;
        }

        public ImageLoaderConfiguration build() {
            if (memoryCache == null) {
                memoryCache = new com.nostra13.universalimageloader.a.b.a.b((int) (Runtime.getRuntime().maxMemory() / 8));
            }
            if (diskCache == null) {
                diskCache = new com.nostra13.universalimageloader.a.a.a.b(new File(context.getCacheDir(), "uil-images"));
            }
            if (downloader == null) {
                downloader = new com.nostra13.universalimageloader.core.download.a(context, (byte) 0);
            }
            if (decoder == null) {
                decoder = new com.nostra13.universalimageloader.core.a.a(false);
            }
            if (defaultDisplayImageOptions == null) {
                defaultDisplayImageOptions = DisplayImageOptions.createSimple();
            }
            return new ImageLoaderConfiguration(this);
        }
    }
}
