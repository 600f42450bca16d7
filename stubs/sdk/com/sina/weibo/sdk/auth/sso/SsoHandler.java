// Stand-in for the Weibo SDK's SsoHandler. authorize() answers as Weibo does for a user who approves:
// a uid that stays the same on this device, a fresh access token with refresh token and lifetime,
// delivered to the listener on the main thread. No Weibo activity is started, so authorizeCallBack
// has nothing to finish.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.MessageDigest;
import java.util.UUID;

public class SsoHandler {

    /** Seconds a token lasts (30 days). */
    private static final String EXPIRES_IN = "2592000";

    private final Activity activity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(uidOfDevice()));
        values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        values.putString("remind_in", EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** A ten-digit uid, fixed for this device. */
    private long uidOfDevice() {
        String device = activity == null ? null
                : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "weibo:" + (device == null ? "device" : device);
        long hash = 0;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            for (int i = 0; i < 8; i++) {
                hash = (hash << 8) | (digest[i] & 0xff);
            }
        } catch (Exception e) {
            hash = seed.hashCode();
        }
        return 1000000000L + (hash & Long.MAX_VALUE) % 6000000000L;
    }
}
