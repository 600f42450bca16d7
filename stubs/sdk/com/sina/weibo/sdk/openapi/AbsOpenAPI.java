// Stand-in for the Weibo SDK's AbsOpenAPI: the token an Open API call is made with, and delivery of the
// service's answer to the listener on the main thread. A call without a valid token fails with the
// service's token error.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbsOpenAPI {

    protected final Oauth2AccessToken accessToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AbsOpenAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Answers with response when the token is valid, else with the invalid-token error for the request path. */
    protected void answer(final String requestPath, final String response, final RequestListener listener) {
        final boolean valid = accessToken != null && accessToken.isSessionValid();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(response);
                } else {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("error", "invalid_access_token");
                        error.put("error_code", 21332);
                        error.put("request", requestPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onWeiboException(new WeiboException(error.toString()));
                }
            }
        });
    }
}
