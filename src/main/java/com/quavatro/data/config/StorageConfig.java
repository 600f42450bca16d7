package com.quavatro.data.config;

/**
 * Storage folders, the same as RT's.
 */
public final class StorageConfig {
    public static String defaultCache = RT.defaultCache;
}
