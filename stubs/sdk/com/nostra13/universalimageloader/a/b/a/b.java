// Stand-in for universal-image-loader's LruMemoryCache (obfuscated name a.b.a.b): decoded bitmaps in
// memory, up to maxSize bytes, least recently used dropped first.
package com.nostra13.universalimageloader.a.b.a;

import android.graphics.Bitmap;
import android.util.LruCache;

public class b {

    private final LruCache<String, Bitmap> cache;

    public b(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
