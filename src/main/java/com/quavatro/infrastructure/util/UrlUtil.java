package com.quavatro.infrastructure.util;

public final class UrlUtil {

    public static boolean isHttpUrl(String url) {
        return url != null && url.toLowerCase().startsWith("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.toLowerCase().startsWith("https://");
    }
}
