/*
 * Builds Apache HttpClient instances that all share one parameter set, configured once at class
 * load: 10-second connect and read timeouts, stale-connection checks off, an 8192-byte socket
 * buffer and Nagle's algorithm disabled.
 */
package com.quavatro.infrastructure.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpClientFactory {
    private static HttpParams params = new BasicHttpParams();

    static {
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);
    }

    public static HttpClient createClient() {
        return new DefaultHttpClient(params);
    }
}
