/*
 * Wraps the cache database by registering a cache DAO with the base store and offering a lookup by
 * key that gets the database, queries it and then closes it.
 */
package com.quavatro.core.e.store;

import android.content.Context;

import com.quavatro.core.cache.dao.CacheDao;
import com.quavatro.data.model.cache.CacheModel;
import com.quavatro.infrastructure.database.DatabaseStore;
import com.quavatro.infrastructure.log.DLOG;

/**
 * 缓存数据库
 */
public final class CacheStore extends DatabaseStore<CacheModel, Integer> {
    private CacheDao cacheStore = new CacheDao();
    private final String tag = "CacheService";

    public CacheStore(Context context) {
        super(context, "cachedb", true);

        setDao(cacheStore);
    }

    /**
     * 根据缓存key查询缓存数据
     */
    public final CacheModel findCache(String key) {
        DLOG.info();
        CacheModel cache = null;
        // Any query failure is printed and the method returns null, and close still runs on both
        // paths.
        try {
            cache = cacheStore.queryByKey(getDatabase(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return cache;
    }
}
