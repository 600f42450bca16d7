package com.quavatro.infrastructure.util;

/**
 * Small text values kept between runs, in PreferenceStore.
 */
public final class CacheUtil {

    public static void put(String key, String value) {
        PreferenceStore.getInstance().putString(key, value);
    }
}
