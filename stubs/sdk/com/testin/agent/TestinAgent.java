// Stand-in for the Testin crash-reporting agent: the calls the app makes, recording nothing.
package com.testin.agent;

import android.content.Context;

public final class TestinAgent {

    private TestinAgent() {
    }

    public static void init(Context context, String appKey, String channel) {
    }

    public static void setLocalDebug(boolean localDebug) {
    }
}
