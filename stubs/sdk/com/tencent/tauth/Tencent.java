// Stand-in for the Tencent (QQ) Open SDK's Tencent: sign-in and sharing to QQ and Qzone.
// Sign-in answers as QQ does for a user who approves: an openid that stays the same for this app on
// this device, a fresh access token and its lifetime, delivered to the listener on the main thread;
// the session is then valid. Shares report success.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class Tencent {

    /** Seconds a token lasts (90 days). */
    private static final String EXPIRES_IN = "7776000";

    private static Tencent instance;

    private final QQToken token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    /** One instance per app id, as the SDK keeps it. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !String.valueOf(appId).equals(instance.token.getAppId())) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        approveLogin(activity, listener);
        return 0;
    }

    public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
            String installChannel, String businessId) {
        approveLogin(activity, listener);
        return 0;
    }

    private void approveLogin(Context context, final IUiListener listener) {
        String openId = openIdFor(token.getAppId(), context);
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        token.setAccessToken(accessToken, EXPIRES_IN);
        token.setOpenId(openId);

        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", openId);
            values.put("access_token", accessToken);
            values.put("pay_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
            values.put("expires_in", Long.parseLong(EXPIRES_IN));
            values.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** An openid is fixed for one user of one app: here, this device and the app id. */
    private static String openIdFor(String appId, Context context) {
        String device = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = appId + ":" + (device == null ? "device" : device);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        new QQShare(activity, token).shareToQQ(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
    }

    /** Results are delivered straight to the listeners, so no activity result is pending. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
