package com.quavatro.data.config;

import com.quavatro.infrastructure.util.PreferenceStore;

/**
 * User settings read at start.
 */
public final class Setting {
    /** Network traffic (uploads) only over Wi-Fi. */
    public static boolean NetworkOnlyWifi = false;

    public static void loadSetting() {
        NetworkOnlyWifi = PreferenceStore.getInstance().getBoolean("NetworkOnlyWifi", false);
    }
}
