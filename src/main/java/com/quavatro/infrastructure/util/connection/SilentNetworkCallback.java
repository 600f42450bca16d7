package com.quavatro.infrastructure.util.connection;

/**
 * silent network callback, ignores blocked and no network notifications
 */
public abstract class SilentNetworkCallback extends NetworkCallback {
    /**
     * Final no-ops, so subclasses implement only onNetworkUsable.
     */
    @Override
    public final void onBlocked() {
    }

    @Override
    public final void onNoNetwork() {
    }
}
