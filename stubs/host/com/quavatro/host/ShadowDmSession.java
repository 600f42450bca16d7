// Stand-in for the native half of com.garvolio.jni.DmSession (the missing native library): a Robolectric shadow
// of its native methods. Account calls go to the replacement server; their results come back as the library
// posted them, through DmSession.postEventFromNative (callback types in DmSession's constants).
package com.quavatro.host;

import com.garvolio.jni.DmConfig;
import com.garvolio.jni.DmServiceInfo;
import com.garvolio.jni.DmSession;
import com.garvolio.jni.DmUser;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(DmSession.class)
public class ShadowDmSession {
    @RealObject
    private DmSession realSession;

    @Implementation
    protected void construct() {
        NativeLayer.session = realSession;
    }

    @Implementation
    protected static int init(DmConfig config, DmServiceInfo info) {
        // The library pre-registers the device and reports the uid it got (callback 20).
        NativeLayer.pool.execute(() -> {
            JSONObject json = NativeLayer.http("POST", "/account/preregister", new byte[0]).json();
            if (json.optInt("uid") > 0) {
                NativeLayer.postEvent(DmSession.DM_SESSION_CBT_PREREGISTER_UID, json.optInt("uid"), 0, null);
            }
        });
        return 0;
    }

    @Implementation
    protected String getAtom() {
        return NativeLayer.atom();
    }

    @Implementation
    protected int loginUid() {
        return NativeLayer.uid;
    }

    @Implementation
    protected String getUserSession() {
        return NativeLayer.sid;
    }

    @Implementation
    protected int getLoginStatus() {
        return NativeLayer.uid > 0 ? 2 : 0;
    }

    @Implementation
    protected DmUser loginUser() {
        if (NativeLayer.user == null) {
            return null;
        }
        DmUser u = new DmUser();
        ((ShadowDmUser) Shadow.extract(u)).json = NativeLayer.user;
        return u;
    }

    /**
     * Sends an account request; a reply with dm_error 0 and a uid signs the account in (login, registration) or
     * renews the signed-in user.
     */
    private static void account(final String path, final JSONObject body, final int cbType) {
        NativeLayer.pool.execute(() -> {
            NativeLayer.Reply reply = NativeLayer.http("POST", path + "?" + NativeLayer.atom(),
                    body.toString().getBytes());
            JSONObject json = reply.json();
            int error = reply.status == 0 ? -1 : json.optInt("dm_error");
            if (error == 0 && json.optInt("uid") > 0) {
                NativeLayer.uid = json.optInt("uid");
                NativeLayer.sid = json.optString("sid");
                NativeLayer.user = json.optJSONObject("user");
            }
            NativeLayer.postEvent(cbType, error, 0, error == 0 ? null : json.optString("error_msg"));
            // A registration signs the new account in: the library reports the login as well.
            if (error == 0 && cbType == DmSession.DM_SESSION_CBT_REGISTER_COMPLETE) {
                NativeLayer.postEvent(DmSession.DM_SESSION_CBT_LOGGED_IN, 0, 0, null);
            }
        });
    }

    private static JSONObject body(Object... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                json.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    @Implementation
    protected void login(String username, String password, boolean visible) {
        account("/account/login", body("account", username, "password", password), DmSession.DM_SESSION_CBT_LOGGED_IN);
    }

    @Implementation
    protected void loginThirdPlatform(int type, String openID, String openToken) {
        account("/account/third", body("type", type, "openid", openID, "token", openToken),
                DmSession.DM_SESSION_CBT_LOGGED_IN);
    }

    @Implementation
    protected void loginThirdPlatform2(int type, String openID, String openToken, String openSecret) {
        account("/account/third", body("type", type, "openid", openID, "token", openToken, "secret", openSecret),
                DmSession.DM_SESSION_CBT_LOGGED_IN);
    }

    @Implementation
    protected void registerByMail(String email, String password) {
        account("/account/register", body("email", email, "password", password),
                DmSession.DM_SESSION_CBT_REGISTER_COMPLETE);
    }

    @Implementation
    protected void registerByMobile(String mobile, String captcha) {
        account("/account/register", body("mobile", mobile, "captcha", captcha),
                DmSession.DM_SESSION_CBT_REGISTER_COMPLETE);
    }

    @Implementation
    protected void getmobilecaptcha(String mobile, int intent, boolean isLongTermValid) {
        account("/account/captcha", body("mobile", mobile, "intent", intent),
                DmSession.DM_SESSION_CBT_GETMOBILECAPTCHA_COMPLETE);
    }

    @Implementation
    protected void getemailcaptcha(String email, int intent) {
        account("/account/captcha", body("email", email, "intent", intent),
                DmSession.DM_SESSION_CBT_GETEMAILCAPTCHA_COMPLETE);
    }

    @Implementation
    protected void resetpwd(String account, String code, String pwd) {
        account("/account/resetpwd", body("account", account, "captcha", code, "password", pwd),
                DmSession.DM_SESSION_CBT_RESETPWD_COMPLETE);
    }

    @Implementation
    protected void changpwd(String oldpwd, String newpwd) {
        account("/account/changepwd", body("old", oldpwd, "password", newpwd),
                DmSession.DM_SESSION_CBT_CHANGEPWD_COMPLETE);
    }

    @Implementation
    protected void bindmobile(String mobile, String captcha) {
        account("/account/bindmobile", body("mobile", mobile, "captcha", captcha),
                DmSession.DM_SESSION_CBT_REQUESTBIND_COMPLETE);
    }

    @Implementation
    protected void updateinfo(String nick, String home, int gender, String birthDate, String country,
                              String province, String city, int forlang) {
        account("/account/update", body("nick_name", nick, "homepage_img", home, "gender", gender, "birthday",
                birthDate, "country", country, "province", province, "city", city),
                DmSession.DM_SESSION_CBT_UPDATEINFO_COMPLETE);
    }

    @Implementation
    protected void setportrait(String image) {
        account("/account/update", body("portrait", image), DmSession.DM_SESSION_CBT_SETPORTRAIT_COMPLETE);
    }

    @Implementation
    protected void setbgimg(String image) {
        account("/account/update", body("homepage_img", image), DmSession.DM_SESSION_CBT_SETBGIMG_COMPLETE);
    }

    @Implementation
    protected boolean logout() {
        // The request names the session that ends: its atom is read before the session is cleared below.
        final String atom = NativeLayer.atom();
        NativeLayer.pool.execute(() -> NativeLayer.http("POST", "/account/logout?" + atom, new byte[0]));
        NativeLayer.uid = 0;
        NativeLayer.sid = "";
        NativeLayer.user = null;
        NativeLayer.postEvent(DmSession.DM_SESSION_CBT_LOGGED_OUT, 0, 0, null);
        return true;
    }
}
