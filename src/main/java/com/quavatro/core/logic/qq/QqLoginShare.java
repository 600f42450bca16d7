/*
 * Runs QQ sign-in and sharing through the Tencent SDK, and keeps the resulting session in fields
 * and in PreferenceStore. Authorization results arrive in authListener or BaseUiListener.
 * onLoginSuccess stores the token, then posts to MainHandler on the main looper. MainHandler
 * applies the session, starts the third-platform login or account binding, and can replay a
 * deferred Qzone share. Every share method reports its outcome through handler codes 2 (fail), 3
 * (success) and 5 (cancel). The hosting activity must forward its activity results to
 * handleActivityResult, which passes them on only while sharePending is set.
 */
package com.quavatro.core.logic.qq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garvolio.jni.ITypeDef;
import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.TimeUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.activity.LoginActivity;
import com.quavatro.ui.activity.MainActivity;
import com.quavatro.ui.activity.ShareActivity;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.share.ShareEditDialog;
import com.quavatro.wxapi.ShareContent;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public final class QqLoginShare {
    /**
     * App identifier passed to every Tencent.createInstance and QQAuth.createInstance call here,
     * so all sessions use the same registration.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Session fields written by onLoginSuccess, restoreSession and MainHandler. restoreSession can
     * set accessToken, expiresIn and openId to null when no stored value exists, so they are not
     * always non-null strings.
     */
    public String openId = "";
    public String openKey = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String expiresIn = "";
    public String nickname = "";
    public String portrait = "";
    public String userInfo = "";
    /**
     * Formatted as "yyyy-MM-dd HH:mm:ss +0000" by onLoginSuccess and sent as expire_in when the
     * account is bound.
     */
    public String expireTime = "";
    /**
     * Dismissed and cleared only by MainHandler code 3, so it stays open after a failed or
     * cancelled share.
     */
    public Dialog progressDialog;
    /**
     * Created with the application context; the share methods recreate it if it has been set to
     * null.
     */
    public Tencent tencent = Tencent.createInstance(APP_ID, RT.application);
    private Activity activity;
    /**
     * Static, so one deferred share is shared by all instances. shareLinkToQzone sets it when a
     * login must come first, MainHandler code 1 replays it, and accountListener or logoutListener
     * clear it.
     */
    private static PendingShare pendingShare;

    /**
     * Listener for the tencent.login call made by shareLinkToQzone. Error and cancel post message
     * 1016 with success 0, and the same message type clears pendingShare once logoutListener is
     * registered.
     */
    IUiListener authListener = new IUiListener() {
        @Override
        public final void onError(UiError e) {
            DLOG.log();
            DelayedToast.showToastDelayed(RT.getString(R.string.share_request_fail));
            MessageDispatcher.getInstance();
            MessageDispatcher.post(1016, 0, 0, null);
            ClogReporter.getInstance();
            // A null UiError is reported as code -1.
            ClogReporter.reportThirdLogin("QQ", "ERR:" + (e == null ? -1 : e.errorCode));
        }

        @Override
        public final void onComplete(Object o) {
            DLOG.log();
            // A null response only reports ERR:-1: no toast appears, no message is posted and no
            // session is stored.
            if (o == null) {
                ClogReporter.getInstance();
                ClogReporter.reportThirdLogin("QQ", "ERR:" + -1);
                return;
            }
            JSONObject obj = (JSONObject) o;
            // optString returns "" for missing keys, so onLoginSuccess receives empty strings
            // here, never null.
            String expiresIn = obj.optString("expires_in");
            String accessToken = obj.optString("access_token");
            String openId = obj.optString("openid");
            String ret = obj.optString("ret");

            if (null != ("arg0>>" + o)) {
                o.toString();
            }

            DLOG.log();
            // 初始化获取到的相关数据
            onLoginSuccess(expiresIn, accessToken, openId, ret);
            ClogReporter.getInstance();
            ClogReporter.reportThirdLogin("QQ", "SUCC");
        }

        @Override
        public final void onCancel() {
            DLOG.log();
            MessageDispatcher.getInstance();
            MessageDispatcher.post(1016, 0, 0, null);
        }
    };
    /**
     * Built after authListener, and holds this instance only weakly; see MainHandler.
     */
    private Handler handler = new MainHandler(this);

    /**
     * Both branches use the same listener. When a session is still valid, it is logged out first,
     * so loginWithOEM always starts a fresh authorization. sharePending lets the result come back
     * through handleActivityResult.
     */
    public final void login(Activity activity) {
        QQAuth mQQAuth = QQAuth.createInstance(APP_ID, activity);
        sharePending = true;
        if (!mQQAuth.isSessionValid()) {
            // handleResult receives the JSONObject cast in BaseUiListener.onComplete; a null
            // result skips the third-platform login.
            IUiListener listener = new BaseUiListener() {
                @Override
                protected final void handleResult(JSONObject values) {
                    DLOG.log();
                    if (values != null) {
                        String openid = values.optString("openid");
                        String token = values.optString("access_token");
                        loginThirdPlatform(openid, token);
                    }
                }
            };
            tencent.loginWithOEM(activity, "all", listener, "10000144", "10000144", "xxxx");
        } else {
            mQQAuth.logout(activity);
            IUiListener listener = new BaseUiListener() {
                @Override
                protected final void handleResult(JSONObject values) {
                    DLOG.log();
                    if (values != null) {
                        String openid = values.optString("openid");
                        String token = values.optString("access_token");
                        loginThirdPlatform(openid, token);
                    }
                }
            };
            tencent.loginWithOEM(activity, "all", listener, "10000144", "10000144", "xxxx");
        }
    }

    /**
     * Passes platform code 2 with the openid and token to the SDK session; MainHandler code 1 also
     * calls this for users not yet logged in.
     */
    private void loginThirdPlatform(String openid, String token) {
        DLOG.log();
        SdkHelper.getInstance().getSession().loginThirdPlatformJ(2, openid, token);
    }

    /**
     * Stores the token, expiry and openid, and commits them so restoreSession can read them in a
     * later instance. It then computes expireTime and queues message 1 with the openid, plus
     * message 0 on a non-zero ret.
     */
    public final void onLoginSuccess(String expiresIn, String accessToken, String openId, String ret) {
        loginPending = false;
        PreferenceStore.getInstance().putString("qqLoginToken", accessToken);
        PreferenceStore.getInstance().putString("qqLoginExpires", expiresIn);
        PreferenceStore.getInstance().putString("qqLoginOpenid", openId);
        PreferenceStore.getInstance().commit();

        this.expiresIn = expiresIn;
        // The expiry is now plus jetLag*1000 plus expires_in*1000, so both values are scaled as
        // seconds. For example, expires_in "7776000" adds 7,776,000,000 ms. An empty value adds
        // nothing, and a non-numeric value throws NumberFormatException, which falls back to the
        // same result as empty.
        long time = 0;
        try {
            if (TextUtils.isEmpty(expiresIn)) {
                time += (System.currentTimeMillis() + AppInfoConfig.jetLag * 1000);
            } else {
                long expires_in = Long.parseLong(expiresIn) * 1000;
                time +=
                        (System.currentTimeMillis() + AppInfoConfig.jetLag * 1000 + expires_in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            time =
                    (System.currentTimeMillis() + AppInfoConfig.jetLag * 1000);
        }

        try {
            // The " +0000" suffix is appended literally. If format throws ParseException,
            // expireTime keeps its previous value.
            expireTime = TimeUtil.format(new Date(time), "yyyy-MM-dd HH:mm:ss") + " +0000";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Values coming from authListener are never null, so on that path message 1 is always
        // queued and MainHandler applies the session.
        if (null != accessToken) {
            this.accessToken = accessToken;
            Message m = new Message();
            m.obj = openId;
            m.what = 1;
            handler.sendMessage(m);
        }

        // A ret of "0" or null skips this. An empty ret from a missing key is not "0", so it still
        // shows the failure toast, even though message 1 was already queued and login continues.
        if (null != ret && !"0".equals(ret.trim())) {
            // 失败
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Message 4 is handled on the main looper: it sets openId, registers logoutListener and starts
     * bindQqAccount.
     */
    public final void postOpenId(String openId) {
        Message m = new Message();
        m.obj = openId;
        m.what = 4;
        handler.sendMessage(m);
    }

    /**
     * Calls restoreSession first, so a stored token is applied before sharing. The title, desc,
     * imageUrl and targetUrl of content are trimmed without null checks. The return value is
     * always 0; the real result arrives later as handler code 3, 2 or 5.
     */
    public final int shareToQqClient(final Activity activity, final ShareContent content) {
        String strLogInfo = "sendQQClient>>" + content.toString();
        DLOG.log();
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, RT.application);
        }
        restoreSession();
        sharePending = true;
        String title = content.title.trim();
        String description = content.desc.trim();
        String imageUrl = content.imageUrl.trim();
        // Any image URL not starting with "http", such as a relative path, is replaced by the
        // app's default share image.
        if (StringUtil.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            imageUrl = RT.getString(R.string.share_app_image_url);
        }
        String url = content.targetUrl.trim();

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", url);
        params.putString("summary", description);

        tencent.shareToQQ(activity, params, new IUiListener() {

            @Override
            public void onCancel() {
                DLOG.log();
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onComplete(Object response) {
                DLOG.log();
                // Closes the share screen, then queues the success toast and claims the share
                // reward.
                if (ShareActivity.instance != null) {
                    ShareActivity.instance.finish();
                }
                handler.sendEmptyMessage(3);
                ShareRewardHelper.claimShareReward();
            }

            @Override
            public void onError(UiError e) {
                String strLogInfo = "share:onError:error:" + (e != null ? e.errorMessage : e);
                DLOG.log();
                handler.sendEmptyMessage(2);
            }
        });
        return 0;
    }

    /**
     * Runs the SDK share on a new background thread with a fresh QQAuth token. The callbacks only
     * post handler codes, so the toasts still run on the main looper. The caller builds the
     * bundle.
     */
    public final void shareImageToQq(final Activity activity, final Bundle bundle) {
        DLOG.log();
        new Thread(new Runnable() {

            @Override
            public void run() {
                QQAuth mQQAuth = QQAuth.createInstance(APP_ID, activity);
                QQShare mQQShare = new QQShare(activity, mQQAuth.getQQToken());
                mQQShare.shareToQQ(activity, bundle, new IUiListener() {

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onComplete(Object response) {
                        String strLogInfo = "response>>" + response.toString();
                        DLOG.log();
                        if (ShareActivity.instance != null) {
                            ShareActivity.instance.finish();
                        }
                        handler.sendEmptyMessage(3);
                        ShareRewardHelper.claimShareReward();
                    }

                    @Override
                    public void onError(UiError e) {
                        String strLogInfo = "onError>>" + e.errorMessage;
                        DLOG.log();
                        handler.sendEmptyMessage(2);

                    }

                });
            }
        }).start();
    }

    /**
     * Creates a new Tencent instance on the caller's thread and issues the Qzone share from a
     * background thread. Results are reported through the same handler codes as the other share
     * methods.
     */
    public final void shareToQzone(final Activity activity, final Bundle params) {
        final Tencent mTencent = Tencent.createInstance(APP_ID, activity);
        new Thread(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQzone(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onComplete(Object response) {
                        String strLogInfo = "response>>" + response.toString();
                        DLOG.log();
                        if (ShareActivity.instance != null) {
                            ShareActivity.instance.finish();
                        }
                        handler.sendEmptyMessage(3);
                        ShareRewardHelper.claimShareReward();
                    }

                    @Override
                    public void onError(UiError e) {
                        String strLogInfo = "onError>>" + e.errorMessage;
                        DLOG.log();
                        handler.sendEmptyMessage(2);

                    }

                });
            }
        }).start();
    }

    /**
     * Returns false when a login was started instead and the share was saved in pendingShare.
     * Returns true when the share request was issued.
     */
    public final boolean shareLinkToQzone(String title, String url, String description, String pic_url, Activity act) {
        String imageUrl = pic_url;
        if (StringUtil.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            imageUrl = RT.getString(R.string.share_app_image_url);
        }

        // The activity is chosen in this order: the given act, then LoginActivity.instance, then
        // MainActivity.getInstance(). If all of them are null, no loading dialog is shown.
        if (act == null && LoginActivity.instance != null) {
            act = LoginActivity.instance;
        } else if (act == null) {
            act = MainActivity.getInstance();
        }
        final LoadingDialog dialog = act != null ? new LoadingDialog(act) : null;
        if (dialog != null) {
            dialog.setSubtitle(RT.getString(R.string.share_send_qq));
            dialog.show();
        }
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, act);
        }
        restoreSession();
        // Without a valid session, this dismisses the dialog, logs in with authListener and saves
        // the arguments. After onLoginSuccess, MainHandler code 1 calls this method again with the
        // saved values.
        if (!tencent.isSessionValid()) {
            DLOG.log();
            if (act == null) {
                act = RT.getActivity();
            }

            if (dialog != null) {
                dialog.dismiss();
            }
            String strLogInfo = "qqweibo auth///////////---  " + (act != null ? act.getClass().getName() : null);
            DLOG.log();
            // The activity field changes only for a non-null act; otherwise tencent.login receives
            // whatever activity was stored before.
            if (act != null) activity = act;
            try {
                sharePending = true;
                DLOG.log();
                tencent.login(activity, "all", authListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // share again once the login has completed
            pendingShare = new PendingShare(title, url, description, imageUrl, act);
            return false;
        }

        DLOG.log();
        final String img = imageUrl;
        final Bundle params = new Bundle();
        DLOG.log();

        sharePending = true;
        if (url == null || url.length() <= 0) {
            url = "http://www.app.example";
        } else {
            url = url.substring(Math.max(0, url.indexOf("http")));
        }
        params.putString("title", title.trim());
        params.putString("targetUrl", url.trim());
        params.putString("summary", description.trim());
        params.putString("comment", description.trim());
        // Qzone takes imageUrl as a string list; only one image is sent.
        ArrayList<String> list = new ArrayList<String>();
        list.add(img.trim());
        params.putStringArrayList("imageUrl", list);
        params.putString("site", "示例应用");
        params.putString("fromurl", "http://www.app.example");
        // Only cancel dismisses the loading dialog directly. Success and error rely on the delayed
        // dismissal below.
        tencent.shareToQzone(act, params, new IUiListener() {
            @Override
            public void onError(UiError e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onComplete(Object response) {
                if (ShareEditDialog.instance != null) {
                    CommonUtil.dismissDialog(ShareEditDialog.instance);
                }
                if (ShareActivity.instance != null) {
                    ShareActivity.instance.finish();
                }
                handler.sendEmptyMessage(3);
                ShareRewardHelper.claimShareReward();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(5);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Dismisses the loading dialog after 2000 ms whatever the outcome, so after a cancel it is
        // dismissed twice.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 2000);

        return true;
    }

    /**
     * Saved arguments for one deferred Qzone link share. The constructor fixes type at 1, the only
     * type MainHandler replays, and the activity reference is kept until replay.
     */
    static final class PendingShare {
        public String title = "";
        public String summary = "";
        public String imageUrl = "";
        public int type;
        public String targetUrl;
        public Activity activity;

        public PendingShare(String title, String url, String description, String imageUrl,
						   Activity act) {
            super();
            this.title = title;
            this.summary = description;
            this.imageUrl = imageUrl;
            this.type = 1;
            this.targetUrl = url;
            this.activity = act;
        }
    }

    /**
     * Static main-looper handler, used only for the delayed dismissal of the loading dialog.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs once per instance because of sessionRestored. Stored values are applied to tencent only
     * when a token exists; later logins update tencent directly through MainHandler code 1.
     */
    private void restoreSession() {
        if (!sessionRestored) {
            accessToken = PreferenceStore.getInstance().getString("qqLoginToken", null);
            expiresIn = PreferenceStore.getInstance().getString("qqLoginExpires", null);
            openId = PreferenceStore.getInstance().getString("qqLoginOpenid", null);
            if (accessToken != null) {
                tencent.setAccessToken(accessToken, expiresIn);
                tencent.setOpenId(openId);
            }
            sessionRestored = true;
        }
    }

    private boolean loginPending;
    /**
     * Set before each SDK screen is launched and consumed by handleActivityResult.
     */
    private boolean sharePending = false;
    private boolean sessionRestored = false;

    /**
     * Does anything only while nickname is empty, and returns true in every case. It first fetches
     * get_simple_userinfo; the binding runs only when that request completes. QqRequestListener's
     * error callbacks do nothing, so a failed fetch binds nothing and posts no message.
     */
    public final boolean bindQqAccount() {
        if (StringUtil.isEmpty(nickname)) {
            // Builds the token JSON from the current fields rather than from the user-info
            // response, calls bindThirdAccount, then posts 1016 with success 1.
            final UiThread callback = new UiThread() {
                @Override
                public final void run() {
                    JSONObject tokeninfo = new JSONObject();
                    try {
                        tokeninfo.putOpt("nickname", nickname); // 昵称
                        tokeninfo.putOpt("portrait", portrait); // 头像链接
                        tokeninfo.putOpt("access_token", accessToken);
                        tokeninfo.putOpt("openid", openId);
                        tokeninfo.put("expire_in", expireTime);
                        tokeninfo.putOpt("qq_openkey", openKey);
                        tokeninfo.putOpt("qq_refresh_token", refreshToken);
                        tokeninfo.putOpt("qq_userinfo", userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String strLogInfo = "tokenstring>>" + tokeninfo.toString();
                    DLOG.log();
                    // 绑定qq账号
                    SdkHelper.getInstance().getSession().bindThirdAccount(ITypeDef.dm_third_platform.DM_PLATFORM_TYPE_QQ.ordinal(), openId, tokeninfo.toString());
                    MessageDispatcher.getInstance();
                    MessageDispatcher.post(1016, 1, 0, null);
                }
            };

            // Uses MainActivity.getInstance() as the context and the token that tencent currently
            // holds.
            UserInfo mUserInfo = new UserInfo(MainActivity.getInstance(), tencent.getQQToken());
            mUserInfo.getUserInfo(new QqRequestListener("get_simple_userinfo") {
                @Override
                public void onComplete(Object o) {
                    callback.run();
                }
            });
        }
        return true;
    }

    /**
     * onComplete casts the response to JSONObject and passes it to handleResult, which subclasses
     * override; errors and cancels only log.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            DLOG.log();
            JSONObject values = (JSONObject) o;
            handleResult(values);

        }

        protected void handleResult(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            String strLogInfo = "BaseUiListener:onError:" + e.errorDetail;
            DLOG.log();
        }

        @Override
        public void onCancel() {
            DLOG.log();
        }
    }

    /**
     * The hosting activity must call this from its own onActivityResult. Results are forwarded
     * only while sharePending is set, and clearing it afterwards forwards at most one result per
     * launch. Later results are dropped.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sharePending) {
            if (tencent != null) {
                DLOG.log();
                tencent.onActivityResult(requestCode, resultCode, data);
            }
            sharePending = false;
        }

    }

    /**
     * Does nothing for every request and UI callback, so subclasses override only what they need.
     * The constructor records the request scope.
     */
    public class QqRequestListener implements IRequestListener, IUiListener {
        private String scope = "all";
        private Boolean done = false;

        public QqRequestListener(String scope) {
            super();
            this.scope = scope;
            this.done = false;
        }

        @Override
        public void onIOException(IOException e) {
        }

        @Override
        public void onMalformedURLException(MalformedURLException e) {
        }

        @Override
        public void onJSONException(JSONException e) {
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e) {
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e) {
        }

        @Override
        public void onUnknowException(Exception e) {
        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException e) {
        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
        }

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onComplete(JSONObject response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Runs on the main looper and holds its owner through a WeakReference, so queued messages do
     * not keep the owner reachable. Codes: 0 request failed, 1 login result, 2 share failed, 3
     * share succeeded, 4 bind account, 5 share cancelled.
     */
    final class MainHandler extends Handler {
        WeakReference<QqLoginShare> owner;

        MainHandler(QqLoginShare qqlogin) {
            super(Looper.getMainLooper());
            owner = new WeakReference<QqLoginShare>(qqlogin);
        }

        @Override
        public final void handleMessage(Message msg) {
            // If the owner has been collected, the message is dropped.
            QqLoginShare qqlogin = owner.get();
            if (qqlogin == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_request_fail));
                    break;
                // The openid is always applied, but the token only when both token and expiry are
                // non-empty. Users not logged in to an app account get accountListener registered
                // for 1001 and a third-platform login. postOpenId queues message 4, so binding
                // runs after this message finishes.
                case 1:
                    qqlogin.openId = (String) msg.obj;
                    if (qqlogin.tencent != null) {
                        qqlogin.tencent.setOpenId(qqlogin.openId);
                        String strLogInfo = "account.QQAccessToken:" + qqlogin.accessToken + "account.QQexpires_in:" + qqlogin.expiresIn;
                        DLOG.log();
                        try {
                            if (!TextUtils.isEmpty(qqlogin.accessToken) && !TextUtils.isEmpty(qqlogin.expiresIn)) {
                                qqlogin.tencent.setAccessToken(qqlogin.accessToken, qqlogin.expiresIn);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 没有登录 是qq登录
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        MessageDispatcher.getInstance().register(1001,
                                qqlogin.accountListener);
                        loginThirdPlatform(qqlogin.openId, qqlogin.accessToken);
                    }
                    qqlogin.postOpenId(qqlogin.openId);
                    // Replays the saved share on the outer instance; with the session now valid,
                    // shareLinkToQzone shares instead of logging in again.
                    if (null != pendingShare) {
                        switch (pendingShare.type) {
                            case 1:
                                shareLinkToQzone(pendingShare.title, pendingShare.targetUrl,
                                        pendingShare.summary, pendingShare.imageUrl,
                                        pendingShare.activity);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_fail));
                    break;
                case 3:
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_success));
                    if (qqlogin.progressDialog != null) {
                        qqlogin.progressDialog.dismiss();
                        qqlogin.progressDialog = null;
                    }
                    break;
                case 4:
                    qqlogin.openId = (String) msg.obj;
                    MessageDispatcher.getInstance().register(1016,
                            qqlogin.logoutListener);
                    qqlogin.bindQqAccount();
                    break;
                case 5:
                    DLOG.log();
                    DelayedToast.showToastDelayed(RT.getString(R.string.share_cancel));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles message 1001, registered by MainHandler code 1. pendingShare is cleared unless the
     * object is a non-zero Integer, so null or 0 clears it and 5 keeps it.
     */
    private MessageCallback accountListener = new MessageCallback() {

        @Override
        public final void onMessage(int messageType, int success, int fails, Object object) {
            try {
                if ((!(object instanceof Integer) || ((Integer) object).intValue() == 0) && pendingShare != null) {
                    pendingShare = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Registered by MainHandler code 4. Any 1016 message clears the deferred share, including
     * those from authListener's error or cancel and from bindQqAccount.
     */
    private MessageCallback logoutListener = new MessageCallback() {

        @Override
        public final void onMessage(int messageType, int success, int fails, Object object) {
            if (pendingShare != null) {
                pendingShare = null;
            }

        }
    };
}
