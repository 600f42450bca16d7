package com.quavatro.infrastructure.util.connection;

/**
 * Connection checks that ConnectionManager consults before running a request.
 */
public interface NetworkState {
    /**
     * network is in ok state
     */
    public boolean isNetworkUsable();

    /**
     * no network is available
     */
    public boolean isNoNetwork();

    /**
     * carrier network is blocked by user
     */
    public boolean isMobileBlocked();
}
