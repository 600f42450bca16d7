/*
 * Shows a row of share targets for the current room and sends each tap to a ShareHelper call.
 * Every share path makes the same three-way choice. If the live session has an acco that
 * SingOrderManager does not report as under its limit, the publisher nick, room name and online
 * count are shared. Failing that, the same test is made on insertAcco, and otherwise the room
 * object itself is shared. Facebook and Sina Weibo taps first make sure a login or token exists,
 * and finish the share from a callback once it arrives. The host Activity must call initSdks
 * before a Weibo tap or any of the forwarded lifecycle methods, and mContext is cast to Activity
 * throughout, so the view must live inside an Activity.
 */
package com.quavatro.ui.view.room.cell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.logic.weibo.AccessTokenStore;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.share.report.ShareHelper;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.wxapi.WXShareHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class RoomMoreShareCell extends CustomBaseViewLinear implements View.OnClickListener {

    //Facebook
    private View facebookButton;
    /**
     * Facebook login widget from the layout; it is clicked from code when a Facebook share is
     * tapped without a login, and its user-info callback then finishes the share.
     */
    private LoginButton loginButton;
    /**
     * Built in initSdks; its open session counts as being logged in to Facebook even before
     * facebookUser has been fetched.
     */
    private SessionTracker sessionTracker;
    /**
     * Set by the login button's callback; a non-null user lets a Facebook tap share at once.
     */
    private GraphUser facebookUser;
    /**
     * Remembers what the Facebook tap asked for while login is under way; the user-info callback
     * reads it once and resets it to NONE before acting.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * In the user-info callback only POST_STATUS_UPDATE leads to shareToFacebook.
     */
    private enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }

    //WX
    private View friendCircleButton;
    private View weixinButton;

    //SINA_WEIBO
    private View sinaWeiboButton;

    //QQ
    private View qqSpaceButton;
    private View qqButton;

    /**
     * Weibo auth settings, the SSO handler built from them and the current token, all set in
     * initSdks; ShareAuthListener replaces the token after each authorization.
     */
    private AuthInfo weiboAuthInfo;
    private SsoHandler ssoHandler;
    private Oauth2AccessToken weiboToken;

    /**
     * Null until initSdks runs, so onResume, onPause, onActivityResult and onDestroy must not be
     * called before it.
     */
    private UiLifecycleHelper uiLifecycleHelper;

    public RoomMoreShareCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_more_share;
    }

    @Override
    protected final void initViews() {

        facebookButton = findViewById(R.id.facebook);
        facebookButton.setOnClickListener(this);
        // For a Chinese locale the Facebook button is hidden; it keeps its listener but cannot be
        // tapped while GONE.
        if (AppHelper.isChineseLocale(getContext())) {
            facebookButton.setVisibility(View.GONE);
        }

        friendCircleButton = findViewById(R.id.friend_circle);
        friendCircleButton.setOnClickListener(this);

        weixinButton = findViewById(R.id.weixin);
        weixinButton.setOnClickListener(this);

        sinaWeiboButton = findViewById(R.id.sina_weibo);
        sinaWeiboButton.setOnClickListener(this);

        qqSpaceButton = findViewById(R.id.qq_space);
        qqSpaceButton.setOnClickListener(this);

        qqButton = findViewById(R.id.qq);
        qqButton.setOnClickListener(this);

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Runs when the login button fetches or clears user info; a null user leaves any pending
        // action in place, so a later non-null user can still finish it.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                Log.d("ShareActivity", "mFacebookUser:" + user);

                facebookUser = user;
                if (facebookUser != null) {
                    // Clearing the field before the switch means a second callback for the same
                    // login finds NONE and does not share twice.
                    PendingAction previouslyPendingAction = pendingAction;
                    pendingAction = PendingAction.NONE;
                    switch (previouslyPendingAction) {
                        case POST_PHOTO:
                            break;
                        case POST_STATUS_UPDATE:
                            shareToFacebook();
                            break;
                        case NONE:
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Must run once before the lifecycle forwards and before a Weibo tap, since those use the
     * objects built here; savedInstanceState goes to the Facebook helper's onCreate.
     */
    public void initSdks(Bundle savedInstanceState) {

        uiLifecycleHelper = new UiLifecycleHelper((Activity) mContext, null);
        uiLifecycleHelper.onCreate(savedInstanceState);

        sessionTracker = new SessionTracker((Activity) mContext, null, null, false);

        //Sina Auth
        weiboAuthInfo = new AuthInfo((Activity) mContext, "YOUR_WEIBO_APP_KEY", "http://app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
        ssoHandler = new SsoHandler((Activity) mContext, weiboAuthInfo);
        // A token stored by an earlier authorization is reused, so a Weibo tap can share without
        // signing in again while that token is valid.
        weiboToken = AccessTokenStore.readAccessToken((Activity) mContext);

    }

    public void onResume() {
        uiLifecycleHelper.onResume();

        // Log the app activation event for analytics and advertising reporting.
        AppEventsLogger.activateApp((Activity) mContext);
    }

    public void onPause() {
        uiLifecycleHelper.onPause();

        // Log the app deactivation event for analytics and advertising reporting.
        AppEventsLogger.deactivateApp((Activity) mContext);
    }

    /**
     * Every result goes to both SDKs whatever its requestCode, so each SDK picks out its own
     * results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("ShareActivity", "onActivityResult");

        //Facebook
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, null);

        //Sina_Weibo
        try {
            // An exception from the Weibo callback is printed and swallowed, so it cannot break
            // the Activity's own result handling.
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        uiLifecycleHelper.onDestroy();
    }

    /**
     * The tapped id picks the channel tag passed on: "PYQ" for friend_circle, "WX" for weixin,
     * "QQ", "QZONE,QQWB", and "FACEBOOK" or "SINAWB" in the helper methods below. The two WX paths
     * also pass WXShareHelper.checkApiStatus() as a string, where the others pass empty strings.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.friend_circle:

                // Example: if live.acco is set and isUnderLimit(acco.id) is false, the account is
                // shared. If acco is null but insertAcco is set and not under its limit, the same
                // account share is made. If there is no live, or both are under their limit, the
                // room is shared.
                if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.acco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.acco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountToSession((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "PYQ", String.valueOf(WXShareHelper
                            .checkApiStatus()), "");

                } else if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.insertAcco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.insertAcco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountToSession((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "PYQ", String.valueOf(WXShareHelper
                            .checkApiStatus()), "");
                } else {

                    DLOG.log();
                    ShareHelper.shareRoomToSession((Activity) mContext, RoomManager.getInstance().room, "PYQ", String
                            .valueOf(WXShareHelper.checkApiStatus()), "");
                }


                break;

            case R.id.weixin:
                if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.acco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.acco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountToTimeline((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "WX", String.valueOf(WXShareHelper
                            .checkApiStatus()), "");

                } else if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.insertAcco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.insertAcco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountToTimeline((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "WX", String.valueOf(WXShareHelper
                            .checkApiStatus()), "");
                } else {

                    DLOG.log();
                    ShareHelper.shareRoomToTimeline((Activity) mContext, RoomManager.getInstance().room, "WX", String
                            .valueOf(WXShareHelper.checkApiStatus()), "");
                }


                break;

            case R.id.facebook:

                // Set before the login check, so that if login is needed the user-info callback
                // will finish the share.
                pendingAction = PendingAction.POST_STATUS_UPDATE;

                DLOG.log();

                // Either a fetched user or an open tracked session counts as logged in.
                boolean isFacebookLogin = (facebookUser != null) || ((sessionTracker != null) && (sessionTracker
                        .getOpenSession() != null));

                if (!isFacebookLogin) {
                    // Starts the Facebook login; the share goes on in onUserInfoFetched once a
                    // user arrives.
                    loginButton.performClick();
                } else {
                    shareToFacebook();
                }

                break;


            case R.id.sina_weibo:

                // A token that is not valid sends the user through SSO authorization, and
                // ShareAuthListener shares as soon as it succeeds.
                if (!weiboToken.isSessionValid()) {
                    DLOG.log();
                    ssoHandler.authorize(new ShareAuthListener());
                } else {
                    DLOG.log();
                    shareToSinaWeibo();
                }

                break;

            case R.id.qq:

                if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.acco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.acco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountViaChannel((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "QQ", "", "");

                } else if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.insertAcco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.insertAcco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountViaChannel((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "QQ", "", "");

                } else {

                    DLOG.log();
                    ShareHelper.shareRoomViaChannel((Activity) mContext, RoomManager.getInstance().room,
                            "QQ", "", "");
                }

                break;

            case R.id.qq_space:

                if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.acco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.acco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountToFavorite((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "QZONE,QQWB", "", "");

                } else if ((RoomManager.getInstance().live != null)
                        && (RoomManager.getInstance().live.insertAcco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.insertAcco.id)) {

                    DLOG.log();
                    ShareHelper.shareAccountToFavorite((Activity) mContext, RoomManager.getInstance()
                            .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                            .getInstance().room.onlineNum), "QZONE,QQWB", "", "");

                } else {

                    DLOG.log();
                    ShareHelper.shareRoomToFavorite((Activity) mContext, RoomManager.getInstance().room,
                            "QZONE,QQWB", "", "");
                }


                break;

            default:
                break;
        }
    }


    /**
     * Reached from a tap once a Facebook login is known, or from the user-info callback. Makes the
     * same acco, insertAcco or room choice as the other channels, using ShareHelper's bridge
     * calls.
     */
    private void shareToFacebook() {

        if ((RoomManager.getInstance().live != null)
                && (RoomManager.getInstance().live.acco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.acco.id)) {

            DLOG.log();
            ShareHelper.shareAccountViaBridge((Activity) mContext, RoomManager.getInstance()
                    .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                    .getInstance().room.onlineNum), "FACEBOOK", "", "");

        } else if ((RoomManager.getInstance().live != null)
                && (RoomManager.getInstance().live.insertAcco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.insertAcco.id)) {

            DLOG.log();
            ShareHelper.shareAccountViaBridge((Activity) mContext, RoomManager.getInstance()
                    .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                    .getInstance().room.onlineNum), "FACEBOOK", "", "");

        } else {

            DLOG.log();
            ShareHelper.shareRoomViaBridge((Activity) mContext, RoomManager.getInstance().room,
                    "FACEBOOK", "", "");
        }

    }

    /**
     * Reached from a tap with a valid token or straight after a successful authorization; the room
     * path uses shareRoomWithImagePrefix.
     */
    private void shareToSinaWeibo() {

        if ((RoomManager.getInstance().live != null)
                && (RoomManager.getInstance().live.acco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.acco.id)) {

            DLOG.log();
            ShareHelper.shareAccountWithHelper((Activity) mContext, RoomManager.getInstance()
                    .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                    .getInstance().room.onlineNum), "SINAWB", "", "");

        } else if ((RoomManager.getInstance().live != null)
                && (RoomManager.getInstance().live.insertAcco != null) && !SingOrderManager.getInstance().isUnderLimit(RoomManager.getInstance().live.insertAcco.id)) {

            DLOG.log();
            ShareHelper.shareAccountWithHelper((Activity) mContext, RoomManager.getInstance()
                    .live.publisher.nick_name, RoomManager.getInstance().room.name, String.valueOf(RoomManager
                    .getInstance().room.onlineNum), "SINAWB", "", "");

        } else {

            DLOG.log();
            ShareHelper.shareRoomWithImagePrefix((Activity) mContext, RoomManager.getInstance().room,
                    "SINAWB", "", "");
        }

    }

    /**
     * Receives the Weibo SSO result; a valid token is saved and the share goes ahead at once, with
     * no second tap needed.
     */
    final class ShareAuthListener implements WeiboAuthListener {

        @Override
        public final void onComplete(Bundle values) {

            // The parsed token replaces the field even when it is not valid, so the next tap will
            // ask for authorization again.
            weiboToken = Oauth2AccessToken.parseAccessToken(values);

            if (weiboToken.isSessionValid()) {

                AccessTokenStore.writeAccessToken((Activity) mContext, weiboToken);

                DelayedToast.showToastDelayed(RT.getString(R.string.share_auth_success));

                shareToSinaWeibo();

            } else {

                // The failure toast carries the returned code when there is one, e.g. a code "abc"
                // gives the failure text, a new line, then "Obtained the code: abc".
                String code = values.getString("code");
                String message = RT.getString(R.string.share_auth_failure);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }

                DelayedToast.showToastDelayed(message);
            }
        }

        @Override
        public final void onWeiboException(WeiboException e) {

            String msg = "Auth exception : " + e.getMessage();

            DLOG.log();
        }

        @Override
        public final void onCancel() {

            // Cancelling only shows a toast; the stored token is left as it was.
            DelayedToast.showToastDelayed(RT.getString(R.string.share_auth_cancel));
        }
    }

}
