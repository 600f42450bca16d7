/*
 * Drives a WeChat sign-in: login() registers the app id and sends an auth request with the
 * snsapi_userinfo scope through the WeChat SDK, and the HTTP task results come back through the
 * WxLoginCallback methods. A result with code 0 carries the access-token response; if it has no
 * errcode, the token and expiry go to PreferenceStore and a UserInfoTask is started with this
 * object as listener, so its result returns as code 1. Code 1 carries the user profile; on success
 * the unionid is saved and, when no account is signed in, handed to the session's third-party
 * login with the openid kept from code 0. Failures go to DLOG.info and ClogReporter.
 */
package com.quavatro.core.logic.weixin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.logic.weixin.callback.WxLoginCallback;
import com.quavatro.core.logic.weixin.task.UserInfoTask;
import com.quavatro.core.logic.weixin.bean.AccessTokenBean;
import com.quavatro.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.view.login.regiseter.task.GetVerifyCodeTask;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 微信登录处理
 */
public final class WxLogin implements WxLoginCallback {

    /**
     * Created once in the constructor from the given activity, so every call on this object uses
     * the same SDK handle.
     */
    private IWXAPI wxApi;
    private Activity activity;
    private final int accessTokenCode = 0;
    private final int userInfoCode = 1;
    /**
     * Set to the parsed profile on code 1 and reset to null when that response carries an errcode,
     * so null means no usable profile.
     */
    public WxUserInfo userInfo = null;

    /**
     * Holds the openid from the code-0 response and is read again in the code-1 branch as the
     * token argument of the login call; it starts as an empty string until a code-0 result
     * arrives.
     */
    private String openId = "";


    public WxLogin(Activity activity) {
        this.activity = activity;
        wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID", false);
    }


    /**
     * 是否安装了微信
     */
    public final boolean isWxInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 微信登录
     */
    public final void login() {
        // Registration is tried on every login() call and its result is only logged; the request
        // is sent whatever it returns.
        boolean wxregister = wxApi.registerApp("YOUR_WX_APP_ID");
        Log.d("WXAccount", "wxregister:" + wxregister);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // A false return means the request was not handed to WeChat; the only reaction is the
        // check-WeChat string passed to DLOG.info.
        boolean wxresssq = wxApi.sendReq(req);
        Log.d("WXAccount", "wxresssq:" + wxresssq);
        if (!wxresssq) {
            DLOG.info(RT.getString(R.string.login_goto_checkwx));
        }
    }


    @Override
    public void onSuccess(Object obj, int code) {
        // The literals 0 and 1 match the fixed resultCode of AccessTokenTask and UserInfoTask; any
        // other code is ignored.
        switch (code) {
            case 0:
                Log.d("WXAccount", "onResult:result.obj:" + obj);
                AccessTokenBean bean = (AccessTokenBean) obj;
                Log.d("WXAccount", "bean.errcode" + bean.errcode);
                Log.d("WXAccount", "bean.errmsg" + bean.errmsg);
                // Tokens are masked in the log: *** when present, nothing when empty.
                Log.d("WXAccount", "bean.access_token" + (TextUtils.isEmpty(bean.accessToken) ? "" : "***"));
                Log.d("WXAccount", "bean.expires_in" + bean.expiresIn);
                Log.d("WXAccount", "bean.refresh_token" + (TextUtils.isEmpty(bean.refreshToken) ? "" : "***"));
                Log.d("WXAccount", "bean.openid" + bean.openid);
                Log.d("WXAccount", "bean.scope" + bean.scope);
                openId = bean.openid;
                // optString turns a missing errcode into an empty string, so a normal response
                // with access_token and openid but no errcode takes this branch, while any
                // non-empty errcode takes the else branch.
                if (TextUtils.isEmpty(bean.errcode)) {
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                            bean.accessToken +
                            "&openid=" +
                            bean.openid;
                    UserInfoTask task = new UserInfoTask();
                    task.setListener(this);

                    // Runs on GetVerifyCodeTask's shared executor instead of AsyncTask's default
                    // one; the result arrives later on the main thread as onSuccess or onFailure
                    // with code 1.
                    task.executeOnExecutor(GetVerifyCodeTask.executor,
                            url);
                    // Saved right after the task is started, without waiting for the profile;
                    // expiresIn is stored as text, e.g. 7200 becomes "7200", and a missing value
                    // becomes "0".
                    PreferenceStore.getInstance().putString("wxLoginToken", bean.accessToken);
                    PreferenceStore.getInstance().putString("wxLoginExpires", bean.expiresIn + "");
                    PreferenceStore.getInstance().commit();
                } else {
                    DLOG.info(RT.getString(R.string.login_wxauth_failure));
                    // Message 1016 is posted only on this token-error path; a profile error in
                    // case 1 does not post it.
                    MessageDispatcher.getInstance().post(1016, 0, 0, null);
                    ClogReporter.getInstance().reportThirdLogin("WX", "ERR:" + (bean.errcode == null ? -1 : bean.errcode));
                }
                break;
            case 1:
                Log.d("WXAccount", "onResult:result.obj:" + obj);
                userInfo = (WxUserInfo) obj;
                Log.d("WXAccount", "bean.errcode" + userInfo.errcode);
                Log.d("WXAccount", "wxUserInfo.errmsg" + userInfo.errmsg);
                Log.d("WXAccount", "wxUserInfo.openid" + userInfo.openid);
                // Same empty-errcode rule as code 0; on error the profile is discarded and the
                // branch ends before any preference write or login call.
                if (!TextUtils.isEmpty(userInfo.errcode)) {
                    userInfo = null;
                    DLOG.info(RT.getString(R.string.login_request_wx_unionid_failure));
                    ClogReporter.getInstance().reportThirdLogin("WX", "ERR:" + ((WxUserInfo) obj).errcode);
                    break;
                }

                // The nickname is URL-decoded as GBK only for this log line; a malformed escape
                // throws IllegalArgumentException, which is caught so a bad nickname never stops
                // the login.
                try {
                    Log.d("WXAccount", "wxUserInfo.nickname" + URLDecoder.decode(userInfo.nickname, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Log.d("WXAccount", "wxUserInfo.sex" + userInfo.sex);
                Log.d("WXAccount", "wxUserInfo.province" + userInfo.province);
                Log.d("WXAccount", "wxUserInfo.city" + userInfo.city);
                Log.d("WXAccount", "wxUserInfo.country" + userInfo.country);
                Log.d("WXAccount", "wxUserInfo.privilege" + userInfo.privilege);
                Log.d("WXAccount", "wxUserInfo.unionid" + userInfo.unionid);

                //statics for wx success
                ClogReporter.getInstance().reportThirdLogin("WX", "SUCC");

                // The local names differ from their content: the unionid is passed as the openId
                // argument and the openid saved from code 0 as the token.
                String openId = userInfo.unionid;
                String token = this.openId;
                DLOG.trace();

                // Persisted before the login check, whether or not an account is already signed
                // in.
                PreferenceStore.getInstance().putString("wxLoginOpenid", openId);
                PreferenceStore.getInstance().commit();
                // The third-party login and the 1001 registration happen only without a signed-in
                // account, while the 1016 registration below runs on every successful profile.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    MessageDispatcher.getInstance().register(1001, null);
                    SdkHelper.getInstance().getSession().loginThirdPlatformJ2(6, openId, "", token);
                }
                MessageDispatcher.getInstance().register(1016, null);
                break;
        }
    }


    @Override
    public void onFailure(int code) {
        // Code 0 means the token task returned null, from a thrown request or an unparsable body,
        // and is reported as ERR:-1; code 1 is only passed to DLOG.info and not reported.
        switch (code) {
            case 0:
                DLOG.info(RT.getString(R.string.login_request_wx_accesstoken_failure));
                ClogReporter.getInstance().reportThirdLogin("WX", "ERR:" + (-1));
                break;
            case 1:
                DLOG.info(RT.getString(R.string.login_request_wx_unionid_failure));
                break;
        }
    }

    @Override
    public void onRequestStart(int code) {

    }
}
