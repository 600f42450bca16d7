package com.quavatro.infrastructure.util;

import android.util.Base64;

public final class Base64Util {

    /**
     * URL- and file-name-safe Base64 ('-' and '_' for '+' and '/'), on one line.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
