package com.quavatro.core.http.cache;

/**
 * 文件缓存
 */
public final class FileCache {

    /**
     * 缓存有效时间(毫秒)
     */
    public enum CacheTime {
        /** 永不过期 */
        NO_EXPIRED_ALL(Long.MAX_VALUE);

        public final long cacheTimeOut;

        CacheTime(long cacheTimeOut) {
            this.cacheTimeOut = cacheTimeOut;
        }
    }
}
