// Stand-in for the Getui push SDK's PushManager: initialize() makes a client id that getClientid()
// hands back; no push service runs and no message arrives.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private String clientId;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Null until initialize() has run, as with the service before it registers. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }
}
