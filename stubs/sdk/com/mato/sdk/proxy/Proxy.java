// Stand-in for the mato network-acceleration proxy: start() sets up nothing, so traffic goes direct.
package com.mato.sdk.proxy;

import android.content.Context;

public final class Proxy {

    private Proxy() {
    }

    public static void start(Context context) {
    }
}
