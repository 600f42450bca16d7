// Stand-in for the Tencent (QQ) Open SDK's QQAuth: a session holder (QQToken); each instance starts signed out.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private QQToken token;

    private QQAuth(String appId) {
        this.token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token = new QQToken(token.getAppId());
    }
}
