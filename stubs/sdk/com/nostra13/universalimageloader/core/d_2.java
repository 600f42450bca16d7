// Stand-in for universal-image-loader's ImageLoader as the app calls it (obfuscated name core.d_2; the
// same instance as ImageLoader.getInstance()). A small working loader: the bytes of an image come from
// the disk cache or through the configured downloader, are decoded to the target size, kept in the
// memory cache, and the bitmap goes to the view (through the options' displayer) and to the listener
// on the main thread.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class d_2 extends ImageLoader {

    private static volatile d_2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The image each view is waiting for, so a view reused for another image skips the earlier one. */
    private final Map<View, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "uil-pool-" + (++count));
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 2);
            return thread;
        }
    });

    private d_2() {
    }

    public static d_2 a() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new d_2();
                }
            }
        }
        return instance;
    }

    /** Shows the image at uri in imageAware; listener and progressListener may be null. */
    public void a(String uri, com.nostra13.universalimageloader.core.c.a imageAware, c_2 options,
            com.nostra13.universalimageloader.core.d.c listener,
            com.nostra13.universalimageloader.core.d.b progressListener) {
        start(uri, imageAware, options, listener, progressListener);
    }

    /** Loads the image at uri for listener only. */
    public void a(String uri, c_2 options, com.nostra13.universalimageloader.core.d.c listener) {
        start(uri, null, options, listener, null);
    }

    /** Empties the memory cache. */
    public void b() {
        ImageLoaderConfiguration config = configuration;
        if (config != null) {
            config.memoryCache.clear();
        }
    }

    private void start(final String uri, final com.nostra13.universalimageloader.core.c.a aware,
            DisplayImageOptions givenOptions, final com.nostra13.universalimageloader.core.d.c listener,
            final com.nostra13.universalimageloader.core.d.b progressListener) {
        final ImageLoaderConfiguration config = configuration();
        final DisplayImageOptions options = givenOptions != null ? givenOptions : config.defaultDisplayImageOptions;
        final View view = aware != null ? aware.b() : null;

        if (uri == null || uri.length() == 0) {
            if (view != null) {
                viewKeys.remove(view);
            }
            if (aware != null) {
                if (options.imageResOnFail != 0) {
                    showResource(aware, options.imageResOnFail);
                } else {
                    aware.a((Bitmap) null);
                }
            }
            if (listener != null) {
                listener.a(uri, (Bitmap) null);
            }
            return;
        }

        final int[] size = targetSize(config, view);
        final String key = uri + "_" + size[0] + "x" + size[1];
        if (view != null) {
            viewKeys.put(view, key);
        }

        Bitmap cached = options.cacheInMemory ? config.memoryCache.get(key) : null;
        if (cached != null) {
            if (view != null) {
                viewKeys.remove(view);
            }
            if (aware != null) {
                options.displayer.a(cached, aware);
            }
            if (listener != null) {
                listener.a(uri, cached);
            }
            return;
        }

        if (aware != null) {
            if (options.imageResOnLoading != 0) {
                showResource(aware, options.imageResOnLoading);
            } else if (options.resetViewBeforeLoading) {
                aware.a((Bitmap) null);
            }
        }

        final boolean crop = crops(view);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable failure = null;
                try {
                    bitmap = load(config, uri, options, size, crop, view, progressListener);
                    if (bitmap == null) {
                        failure = new IOException("Image can't be decoded: " + uri);
                    }
                } catch (Throwable t) {
                    failure = t;
                }
                if (bitmap != null && options.cacheInMemory) {
                    config.memoryCache.put(key, bitmap);
                }
                final Bitmap loaded = bitmap;
                final FailReason failReason = failure == null ? null : new FailReason(failure);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            if (!key.equals(viewKeys.get(view))) {
                                return;
                            }
                            viewKeys.remove(view);
                        }
                        if (loaded != null) {
                            if (aware != null) {
                                options.displayer.a(loaded, aware);
                            }
                            if (listener != null) {
                                listener.a(uri, loaded);
                            }
                        } else {
                            if (aware != null && options.imageResOnFail != 0) {
                                showResource(aware, options.imageResOnFail);
                            }
                            if (listener != null) {
                                listener.a(uri, view, failReason);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Reads the image (disk cache first), stores downloads in the disk cache, and decodes it. */
    private static Bitmap load(ImageLoaderConfiguration config, String uri, DisplayImageOptions options, int[] size,
            boolean crop, View view, com.nostra13.universalimageloader.core.d.b progressListener) throws IOException {
        byte[] data = null;
        java.io.File cachedFile = options.cacheOnDisk ? config.diskCache.get(uri) : null;
        if (cachedFile != null) {
            data = readFully(new FileInputStream(cachedFile), uri, view, null);
        }
        if (data == null) {
            data = readFully(config.downloader.getStream(uri), uri, view, progressListener);
            if (options.cacheOnDisk && !uri.startsWith("file://")) {
                config.diskCache.save(uri, data);
            }
        }
        return config.decoder.decode(data, size[0], size[1], crop, options);
    }

    private static byte[] readFully(InputStream in, String uri, View view,
            com.nostra13.universalimageloader.core.d.b progressListener) throws IOException {
        try {
            int total = in.available();
            ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : 32 * 1024);
            byte[] buffer = new byte[32 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (progressListener != null) {
                    progressListener.a(uri, view, out.size(), total);
                }
            }
            return out.toByteArray();
        } finally {
            com.nostra13.universalimageloader.b.b.a(in);
        }
    }

    private static void showResource(com.nostra13.universalimageloader.core.c.a aware, int imageRes) {
        View view = aware.b();
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(imageRes);
        }
    }

    /** The size to decode for: the view's size or laid-out size, else the screen's. */
    private static int[] targetSize(ImageLoaderConfiguration config, View view) {
        DisplayMetrics metrics = config.context.getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (width <= 0 && params != null) {
                width = params.width;
            }
            if (height <= 0 && params != null) {
                height = params.height;
            }
        }
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        if (height <= 0) {
            height = metrics.heightPixels;
        }
        return new int[] { width, height };
    }

    /** Whether the view crops the image (so it must cover the view) rather than fitting it inside. */
    private static boolean crops(View view) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        switch (((ImageView) view).getScaleType()) {
            case CENTER:
            case CENTER_CROP:
            case MATRIX:
                return true;
            default:
                return false;
        }
    }
}
