package com.quavatro.infrastructure.util.connection;

/**
 * Hooks that ConnectionManager.handleRequest chooses between based on the request code and network
 * state.
 */
public abstract class NetworkCallback extends NetworkCallbackBase {
    /**
     * called if network state is not suitable for executing request.
     */
    public abstract void onNoNetwork();

    /**
     * called if network is good to execute request.
     */
    public abstract void onNetworkUsable();

    /**
     * called to notify network is blocked.
     */
    public abstract void onBlocked();
}
