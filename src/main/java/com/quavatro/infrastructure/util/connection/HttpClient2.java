package com.quavatro.infrastructure.util.connection;

import android.content.Context;

import com.quavatro.data.config.PhoneInfo;
import com.quavatro.infrastructure.log.DLOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET that returns the body as text, for the third-party login and SMS-verify
 * tasks (call it off the main thread).
 */
public final class HttpClient2 {
    private static final int TIMEOUT = 30 * 1000;

    /**
     * The body decoded with charset; an HTTP error status gives its error body, or null.
     */
    public static String get(String url, String charset, Context context) throws IOException {
        DLOG.a();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("User-Agent", PhoneInfo.userAgent);
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), charset);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public static String request(String url, String charset, Context context) throws IOException {
        return get(url, charset, context);
    }
}
