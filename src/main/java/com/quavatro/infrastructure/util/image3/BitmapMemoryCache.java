package com.quavatro.infrastructure.util.image3;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.quavatro.infrastructure.util.StringUtil;

import java.lang.ref.WeakReference;

/**
 * Memory cache for bitmap
 */
public final class BitmapMemoryCache {
    /**
     * the cache
     */
    private LruCache<String, WeakReference<Bitmap>> cache = new LruCache<String, WeakReference<Bitmap>>(20);

    /**
     * get bitmap from cache
     * 
     * @param key image path
     * @return the cached bitmap, or null
     */
    public final Bitmap get(String key) {
        // Returns null for an empty key, for a missing entry and for a bitmap that has already
        // been reclaimed.
        if (cache == null || StringUtil.isEmpty(key))
            return null;
        final WeakReference<Bitmap> reference = cache.get(key);
        return reference == null ? null : reference.get();
    }

    /**
     * put bitmap to cache
     * 
     * @param key image path
     * @param bitmap bitmap to cache, ignored if null
     */
    public final void put(final String key, final Bitmap bitmap) {
        if (bitmap != null) {
            // Holds at most 20 entries, counted per entry. The weak reference lets a bitmap be
            // reclaimed once nothing else holds it.
            cache.put(key, new WeakReference<Bitmap>(bitmap));
        }
    }

    /**
     * Clear the cache
     */
    public final void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}
