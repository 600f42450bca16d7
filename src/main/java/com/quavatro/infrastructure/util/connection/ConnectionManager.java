package com.quavatro.infrastructure.util.connection;

import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;

/**
 * Network connection manager, manage network state of the app.
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    /**
     * Null until useDefaultState runs. handleRequest dereferences it, so useDefaultState must be
     * called first.
     */
    NetworkState networkState = null;

    private int networkMode = 0;

    /**
     * singleton
     */
    private ConnectionManager() {
    }

    /**
     * singleton instance
     */
    public static ConnectionManager getInstance() {
        synchronized (ConnectionManager.class) {
            if (instance == null) {
                instance = new ConnectionManager();
            }
            return instance;
        }
    }

    public void useDefaultState() {
        networkMode = 2;
        networkState = new DefaultNetworkState();
    }

    /**
     * Handle request based on existing network state.
     * Each request has a fixed type code.
     * 
     * @param requestCode type code of the request
     * @param callback notified about the network state, may be null
     * @return false if the request cannot be executed
     */
    public boolean handleRequest(int requestCode, NetworkCallback callback) {
        // Returns false only when there is no network, or for code 3 with mobile blocked. All
        // other paths return true.
        boolean usable = true;
        if (networkState.isNoNetwork()) {
            if (callback != null) {
                // With a null callback, neither the callbacks nor the toast run.
                switch (requestCode) {
                case 0:
                case 3:
                case 18:
                case 20:
                case 21:
                    callback.onBlocked();
                    break;

                // Code 8 calls onNoNetwork and then also shows the toast. Codes not listed above
                // only show the toast.
                case 8:
                    callback.onNoNetwork();
                default:
                    DelayedToast.showToastDelayed(RT.getString(R.string.network_no_avaliable));
                }
            }
            usable = false;
        } else {
            // Codes not listed here, such as 10, 11, 13 and 14, do nothing and return true.
            switch (requestCode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
                if (networkState.isNetworkUsable()) {
                    // executing request
                    if (callback != null)
                        callback.onNetworkUsable();
                } else {
                    // a blocked mobile network is not reported to the callback
                    networkState.isMobileBlocked();
                }
                break;

            // Code 3 is refused only when the network is not usable and mobile data is blocked.
            case 3:
                // blocking mobile network
                if (!networkState.isNetworkUsable() && networkState.isMobileBlocked()) {
                    usable = false;
                }
                break;

            case 21:
                if (!networkState.isNetworkUsable()) {
                    networkState.isMobileBlocked();
                }
                break;

            // Code 23 notifies only when the network is usable, and stays silent otherwise.
            case 23:
                if (networkState.isNetworkUsable() && callback != null) {
                    callback.onNetworkUsable();
                }
                break;
            }
        }
        return usable;
    }
}
