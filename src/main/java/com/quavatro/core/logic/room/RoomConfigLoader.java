/*
 * Sends a long-connection GET with request code 8005 and an empty parameter set, and hands the
 * reply to the caller's callback.
 */
package com.quavatro.core.logic.room;

import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.model.Params;

public final class RoomConfigLoader {
    
    private static String cachedUrl = "";

    public static void requestConfig(Callback cb) {
        Params params = new Params();
        HttpClient2.getInstance().getLongconn(8005, params.toUrlString(), cb, 0, true, 0);
    }
}
