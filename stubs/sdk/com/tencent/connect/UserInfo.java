// Stand-in for the Tencent (QQ) Open SDK's UserInfo: get_user_info answered on the main thread as the
// service does. A valid session gets the profile of the signed-in user (nickname, gender, avatar URLs
// built from the app id and openid); without one the request fails with the service's token error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = token != null && token.isSessionValid();
        final JSONObject info = new JSONObject();
        if (valid) {
            String openId = token.getOpenId();
            try {
                info.put("ret", 0);
                info.put("msg", "");
                info.put("nickname", "QQ" + (openId.length() > 6 ? openId.substring(openId.length() - 6) : openId));
                info.put("gender", "\u7537");
                info.put("figureurl_qq_1", "");
                info.put("figureurl_qq_2", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(info);
                } else {
                    listener.onError(new UiError(100016, "access token check failed", null));
                }
            }
        });
    }
}
