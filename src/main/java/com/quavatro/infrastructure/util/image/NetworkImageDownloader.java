/*
 * Opens HTTP connections for image URLs and returns a byte-counting stream. b escapes the URL and
 * uses the system default proxy on mobile networks when a proxy host is set. a calls b, follows up
 * to five redirects itself, and wraps the body in CountingInputStream together with the content
 * length.
 */
package com.quavatro.infrastructure.util.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quavatro.data.config.RT;
import com.nostra13.universalimageloader.b.b;
import com.nostra13.universalimageloader.core.download.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 网络图片下载器
 */
public final class NetworkImageDownloader extends a {

    public NetworkImageDownloader(Context context) {
        super(context, (byte) 0);
    }


    @Override
    protected final HttpURLConnection b(String imageUri) throws IOException {
        String encodedUrl = Uri.encode(imageUri, "@#&=*+-_.,:!?()/~'%");
        Proxy proxy = null;

        ConnectivityManager cm = (ConnectivityManager) RT.application
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active or available network, or on a non-mobile type, proxy stays null and the
        // connection is direct.
        if (info == null || !info.isAvailable()) {
            // 无网络
        } else {
            int netType = info.getType();
            // 正在使用的网络类型 0表示手机网络，1表示wifi
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int port = android.net.Proxy.getDefaultPort();
                if (proxyHost != null) {
                    InetSocketAddress addr = new InetSocketAddress(proxyHost, port);
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                }
            }
        }

        HttpURLConnection conn;
        if (proxy == null) {
            conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        } else {
            conn = (HttpURLConnection) new URL(encodedUrl)
                    .openConnection(proxy);
        }

        conn.setConnectTimeout(b_3);
        conn.setReadTimeout(c);
        return conn;
    }

    @Override
    protected final InputStream a(String imageUri) throws IOException {
        HttpURLConnection conn = b(imageUri);

        int redirectCount = 0;
        // A 3xx status with a Location header is followed, resolving relative locations against
        // the current URL and disconnecting the old connection first. After five hops, or on a 3xx
        // without Location, the last response is read as is.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            String location = conn.getHeaderField("Location");
            if (location == null) {
                break;
            }
            String next = new URL(conn.getURL(), location).toString();
            conn.disconnect();
            conn = b(next);
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            b.a(conn.getErrorStream());
            throw e;
        }
        return new com.nostra13.universalimageloader.core.assist.a(
                new CountingInputStream(imageStream), conn.getContentLength());
    }

}
