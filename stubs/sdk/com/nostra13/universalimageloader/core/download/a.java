// Stand-in for universal-image-loader's BaseImageDownloader (obfuscated name core.download.a): the
// stream of an image URI. http(s) URIs go through a(String), which opens b(String); subclasses override
// both. file:// URIs are read from the file.
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class a {

    /** Connect timeout, ms. */
    protected int b_3;
    /** Read timeout, ms. */
    protected int c;

    public a(Context context, byte unused) {
        this.b_3 = 5000;
        this.c = 20000;
    }

    public InputStream getStream(String imageUri) throws IOException {
        String lower = imageUri.toLowerCase(java.util.Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return a(imageUri);
        }
        if (lower.startsWith("file://")) {
            return new BufferedInputStream(new FileInputStream(URI.create(imageUri).getPath()));
        }
        throw new UnsupportedOperationException("Unsupported image URI: " + imageUri);
    }

    /** The connection to url, with the timeouts set. */
    protected HttpURLConnection b(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(b_3);
        conn.setReadTimeout(c);
        return conn;
    }

    /** The stream of an http(s) image. */
    protected InputStream a(String imageUri) throws IOException {
        HttpURLConnection conn = b(imageUri);
        return new com.nostra13.universalimageloader.core.assist.a(
                new BufferedInputStream(conn.getInputStream()), conn.getContentLength());
    }
}
