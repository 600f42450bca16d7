/*
 * Loads images through the universal image loader and delivers them into an ImageView, or to a
 * BitmapCallback along with a cacheKey hash. displayImage reuses a per-resource options object and
 * sizes non-file URLs through NetworkHelper2. It wraps the view in UrlImageViewAware so
 * RoundedBitmapDisplayer can read the URL. preload and loadRequest only fetch and report through
 * RoundingCallback, which can route the bitmap through toRoundBitmap. toRoundBitmap caches circle
 * crops weakly in bitmapCache and as PNG files under RT.defaultImage.
 */
package com.quavatro.infrastructure.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class ImageHelper {

    /**
     * Holds at most 20 entries keyed by URL alone, not by size. Values are weak, so a hit can
     * still yield null once the bitmap is collected, and toRoundBitmap then falls back to disk or
     * redraws.
     */
    private static LruCache<String, WeakReference<Bitmap>> bitmapCache = new LruCache<String, WeakReference<Bitmap>>(
            20);

    /**
     * Keyed by default resource id, round flag and corner radius, e.g. "12345true90". Values are
     * weak and rebuilt when cleared. The whole map is emptied when displayImage fails.
     */
    static Map<String, WeakReference<c_2>> optionsCache = new HashMap<String, WeakReference<c_2>>(); // 显示参数缓存

    /**
     * Built once when the class loads and shared by every loadRequest call.
     */
    private static c_2 defaultOptions;

    static {
        defaultOptions = new c_2.a()
                .b().a(ImageScaleType.IN_SAMPLE_INT)
                .a(Bitmap.Config.RGB_565).c()
                .a(new com.nostra13.universalimageloader.core.b.b())
                .d();
    }

    /**
     * @param req
     * @param imageView
     * @return void
     */
    public static void display(ImageRequest req, ImageView imageView) {
        // Unpacks the request and forwards to displayImage without a listener.
        String url = req.getUrl();
        int w = req.getMaxWidth();
        int h = req.getMaxHeight();
        // The request's defaultImageRes is passed on as the default resource id.
        int defaultResId = req.getDefaultImageRes();
        req.getLocalPath();
        boolean round = req.isRounded();
        BitmapCallback callback = req.getCallback();
        displayImage(url, w, h, imageView, defaultResId, round, callback);
    }


    public static void displayImage(String url, int w, int h,
                                    ImageView view, int defaultResId, boolean round,
                                    BitmapCallback callback,
                                    com.nostra13.universalimageloader.core.d.b listener) {
        try {
            // The radius is 90, or 18 for a view whose tag text is exactly "DMPlayerMainView". It
            // is used only when round is true, but always forms part of the options key.
            int cornerRadius = 90;
            if (view != null && view.getTag() != null) {
                String tag = view.getTag().toString();
                if (StringUtil.isNotEmpty(tag) && tag.equals("DMPlayerMainView")) {
                    cornerRadius = 90 / 5;
                }
            }
            // The cacheKey hash. A null url hashes the resource id instead, and callbacks receive
            // this value.
            int keyHash = ImageHelper.cacheKey(url == null ? String.valueOf(defaultResId) : url, w, h);
            // w, h and url do not take part in this key, so every call with the same resource id,
            // round flag and corner radius shares one options object.
            String cacheKey = "" + defaultResId + round + cornerRadius;
            c_2 op = null;
            // A missing key and a cleared weak reference both lead to a new options object stored
            // under the key; otherwise the cached one is reused. Resource 12345, round false and
            // radius 90 give "12345false90".
            if (!optionsCache.containsKey(cacheKey)) {
                op = new c_2.a()
                        .a(defaultResId).b(defaultResId).a()
                        .b().a(ImageScaleType.IN_SAMPLE_INT)
                        .a(Bitmap.Config.RGB_565).c()
                        .a(round ? new RoundedBitmapDisplayer(cornerRadius) : new com.nostra13.universalimageloader.core.b.b())
                        .d();
                optionsCache.put(cacheKey, new WeakReference<c_2>(op));
            } else {
                op = optionsCache.get(cacheKey).get();
                if (op == null) {
                    op = new c_2.a()
                            .a(defaultResId).b(defaultResId).a()
                            .b().a(ImageScaleType.IN_SAMPLE_INT)
                            .a(Bitmap.Config.RGB_565).c()
                            .a(round ? new RoundedBitmapDisplayer(cornerRadius) : new com.nostra13.universalimageloader.core.b.b())
                            .d();
                    optionsCache.put(cacheKey, new WeakReference<c_2>(op));
                }
            }
            String rUrl;
            if (url != null && url.startsWith("file://")) {
                rUrl = url;
            } else {
                NetworkHelper2.getInstance();
                rUrl = NetworkHelper2.buildImageUrl(url, w, h);
            }
            DLOG.debug();
            // The view wrapper carries rUrl, the final URL, which RoundedBitmapDisplayer uses as
            // its key. ResultCallback reports keyHash, which comes from the original url, not
            // rUrl.
            if (listener != null) {
                d_2.a().a(rUrl,
                        new UrlImageViewAware(view, rUrl),
                        op,
                        new ResultCallback(callback, keyHash), listener);
            } else {
                d_2.a().a(rUrl,
                        new UrlImageViewAware(view, rUrl), op,
                        new ResultCallback(callback, keyHash), null);
            }
        } catch (Throwable t) {
            // Failures are printed, not rethrown, and every options object is rebuilt on later
            // calls.
            optionsCache.clear();
            t.printStackTrace();
        }
    }

    public static void displayImage(String url, int w, int h,
                                    ImageView view, int defaultResId, boolean round,
                                    BitmapCallback callback) {
        displayImage(url, w, h, view, defaultResId, round, callback, null);
    }

    /**
     * Uses freshly built options and a RoundingCallback without a BitmapCallback, so the result is
     * never delivered or rounded. keyHash only fills the callback.
     */
    public static void preload(final String url, final int w, final int h) {
        int keyHash = cacheKey(url, w, h);
        c_2 op = new c_2.a().a().b()
                .c().d();
        d_2 loader = d_2.a();
        NetworkHelper2.getInstance();
        loader.a(
                NetworkHelper2.buildImageUrl(url, w, h),
                op,
                new RoundingCallback(null, keyHash, false));
        NetworkHelper2.getInstance();
        String messgae = "preloadBitmap>>" + NetworkHelper2.buildImageUrl(url, w, h);
        DLOG.debug();
    }

    /**
     * @param imageRequest
     * @return void
     */
    public static void loadRequest(ImageRequest imageRequest) {
        // Fetches without a view using the shared defaultOptions. When the request is rounded, the
        // callback gets the toRoundBitmap result instead of the loaded bitmap.
        String url = imageRequest.getUrl();
        int w = imageRequest.getMaxWidth();
        int h = imageRequest.getMaxHeight();
        boolean rounded = imageRequest.isRounded();
        BitmapCallback callback = imageRequest.getCallback();
        // create key for bitmapcache(lru)

        int keyHash = cacheKey(url, w, h);
        d_2 loader = d_2.a();
        NetworkHelper2.getInstance();
        loader.a(
                NetworkHelper2.buildImageUrl(url, w, h),
                defaultOptions,
                new RoundingCallback(callback, keyHash, rounded));
    }

    public static int cacheKey(String url, int w, int h) {
        // Concatenates, then applies String.hashCode: ("a.jpg", 100, 200) hashes "a.jpg100200",
        // and a null url becomes the text "null".
        return (url + w + h).hashCode();
    }

    public static Bitmap toRoundBitmap(String url, Bitmap source) {
        DLOG.debug();
        // A null source returns null without checking either cache, even if a rounded copy is
        // stored.
        if (source == null) {
            return null;
        }
        final String roundtag = "roundpic";
        WeakReference<Bitmap> g = bitmapCache.get(url);
        Bitmap output = g != null ? g.get() : null;
        if (output == null) {
            // The file sits under RT.defaultImage, named by the value the c().a call returns for
            // url + "roundpic". On a disk hit the file is decoded and cached; if decoding fails,
            // null is returned and nothing is redrawn.
            File f = new File(RT.defaultImage + File.separator
                    + new com.nostra13.universalimageloader.a.a.b.c().a(url + roundtag));
            if (f.exists()) {
                output = BitmapUtils.decodeFile(f);
                DLOG.debug();
                if (output != null) {
                    bitmapCache.put(url, new WeakReference<Bitmap>(output));
                }
            } else {
                DLOG.debug();
                // Same crop as BitmapUtils.toCircle: taller sources keep their top square, wider
                // ones a horizontally centred square, and the ARGB_8888 output lets the corners be
                // transparent.
                int width = source.getWidth();
                int height = source.getHeight();
                int left = 0;
                int top = 0;
                int right = width;
                int bottom = height;
                int dstLeft = 0;
                int dstTop = 0;
                int dstRight = width;
                int dstBottom = height;
                float roundPx;
                if (width <= height) {
                    roundPx = width / 2;
                    bottom = width;
                    dstLeft = 0;
                    dstTop = 0;
                    dstRight = width;
                    dstBottom = width;
                } else {
                    roundPx = height / 2;
                    left = (width - height) / 2;
                    right = width - left;
                    dstLeft = 0;
                    dstTop = 0;
                    dstRight = height;
                    dstBottom = height;
                }
                try {

                    output = Bitmap.createBitmap(dstRight - dstLeft, dstBottom
                            - dstTop, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();
                    final Rect src = new Rect(left, top, right, bottom);
                    final Rect dst = new Rect(dstLeft, dstTop, dstRight,
                            dstBottom);
                    final RectF rectf = new RectF(dst);
                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(Color.BLACK);

                    canvas.drawRoundRect(rectf, roundPx, roundPx, paint);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(source, src, dst, paint);
                    DLOG.debug();
                    // Written to disk before the memory cache, so a later call with an empty
                    // memory cache reads the file instead of redrawing. A failed write is only
                    // printed.
                    BitmapUtils.saveBitmapToFile(f, output);
                    if (output != null) {
                        bitmapCache.put(url, new WeakReference<Bitmap>(output));
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    output = null;
                }
            }
        }
        return output;
    }

    /**
     * 加载完成后按需转为圆形再回调
     */
    private static final class RoundingCallback extends com.nostra13.universalimageloader.core.d.c {

        private BitmapCallback callback;

        private int keyHash;

        /**
         * @param callback
         * @param keyHash
         * @param cacheRounded
         */
        public RoundingCallback(BitmapCallback callback, int keyHash,
                                boolean cacheRounded) {
            super();
            this.callback = callback;
            this.keyHash = keyHash;
            this.rounded = cacheRounded;
        }

        private boolean rounded;

        /**
         * Passes the loaded bitmap, or its toRoundBitmap version keyed by imageUri when rounded is
         * set, to the callback with keyHash. With no callback nothing is rounded.
         */
        @Override
        public final void a(String imageUri, Bitmap loadedBitmap) {
            if (callback != null) {
                callback.onBitmapReady(
                        rounded ? ImageHelper
                                .toRoundBitmap(imageUri, loadedBitmap)
                                : loadedBitmap, keyHash);
            }
        }

    }

    /**
     * Reports the bitmap unchanged; displayed views are rounded by RoundedBitmapDisplayer instead.
     */
    private final static class ResultCallback extends com.nostra13.universalimageloader.core.d.c {

        private BitmapCallback callback;

        private int keyHash;

        /**
         * @param callback
         * @param keyHash
         */
        public ResultCallback(BitmapCallback callback, int keyHash) {
            super();
            this.callback = callback;
            this.keyHash = keyHash;
        }

        /**
         * The override taking a FailReason runs the superclass handling, then reports a null
         * bitmap, so callers see onBitmapReady(null, keyHash).
         */
        @Override
        public final void a(String imageUri, View view,
                                       FailReason failReason) {
            super.a(imageUri, view, failReason);
            a(imageUri, null);
        }

        @Override
        public final void a(String imageUri, Bitmap loadedBitmap) {
            if (callback != null) {
                callback.onBitmapReady(loadedBitmap, keyHash);
            }
        }

    }
}
