/*
 * Answers NetworkState from Network's mode and availability checks plus the NetworkOnlyWifi
 * setting.
 */
package com.quavatro.infrastructure.util.connection;

import com.quavatro.data.config.Setting;

public final class DefaultNetworkState implements NetworkState {
    @Override
    public boolean isNetworkUsable() {
        // The second clause is the negation of isMobileBlocked, so usable means mode OK and not
        // blocked.
        return Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK && (!Network.isNetAvailable() || !Setting.NetworkOnlyWifi);
    }

    @Override
    public boolean isNoNetwork() {
        return Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK;
    }

    @Override
    public boolean isMobileBlocked() {
        return Network.isNetAvailable() && Setting.NetworkOnlyWifi;
    }
}
