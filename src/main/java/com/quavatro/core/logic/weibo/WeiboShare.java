/*
 * Posts text or image statuses to Weibo and runs Weibo SSO login, with results handled by listener
 * fields. Each share shows a loading dialog, reads the saved access token and, when the session is
 * valid, uploads through StatusesAPI. statusListener then closes the dialog, reports the outcome
 * and, for a posted status, claims the share reward. startSsoLogin remembers the Activity and
 * starts authorization; authListener then logs the app session in through the third platform,
 * saves the token and requests the user profile.
 */
package com.quavatro.core.logic.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.LoadingDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.openapi.models.User;

public final class WeiboShare {

	/**
	 * Written by startSsoLogin and authListener; the share methods ignore it and read a fresh
	 * token from AccessTokenStore.
	 */
	private Oauth2AccessToken accessToken;
	public SsoHandler ssoHandler = null;
	/**
	 * Only one dialog is kept: each share dismisses the previous one before showing its own.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Set by startSsoLogin and used later by authListener to save the token and build UsersAPI, so
	 * login must start before that callback runs.
	 */
	private Activity activity;

	public final void shareImageWeibo(Activity activity, String content, Bitmap img) {

		DLOG.log();

		DLOG.log();

		CommonUtil.dismissDialog(loadingDialog);
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setSubtitle(RT.getString(R.string.share_send_sina));
		loadingDialog.show();

		final Oauth2AccessToken accessToken = AccessTokenStore.readAccessToken(activity);

		StatusesAPI statusesAPI = new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
		if (accessToken != null && accessToken.isSessionValid()) {
			DLOG.log();
			// The reply goes to statusListener, which dismisses the dialog.
			statusesAPI.upload(content, img, null, null, statusListener);

		}

	}

	public final void shareTextWeibo(Activity activity, String content, String pic) {

		DLOG.log();

		DLOG.log();

		CommonUtil.dismissDialog(loadingDialog);
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setSubtitle(RT.getString(R.string.share_send_sina));
		loadingDialog.show();

		final Oauth2AccessToken accessToken = AccessTokenStore.readAccessToken(activity);

		StatusesAPI statusesAPI = new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
		if (accessToken != null && accessToken.isSessionValid()) {
			DLOG.log();
			statusesAPI.uploadUrlText(content, pic, null, null, null, statusListener);

		} else {
			// Without a valid session the dialog is closed here and a failure toast replaces the
			// upload.
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.share_fail));
		}
	}

	public final void startSsoLogin(Activity activity) {
		this.activity = activity;
		AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
		this.ssoHandler = new SsoHandler(activity, authInfo);
		this.accessToken = AccessTokenStore.readAccessToken(activity);

		try {
			// Any exception from authorize is only printed; no listener hears of it.
			this.ssoHandler.authorize(this.authListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private RequestListener statusListener = new RequestListener() {
		@Override
		public void onComplete(String response) {

			CommonUtil.dismissDialog(loadingDialog);
			DLOG.log();

			// A null or empty response closes the dialog without any toast.
			if (response != null && !TextUtils.isEmpty(response)) {
				// The reply type is told apart by its opening JSON key: a statuses list is a
				// timeline read, a created_at object is a newly posted status, and anything else
				// counts as a failure.
				if (response.startsWith("{\"statuses\"")) {
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						String strMessage = RT.getString(R.string.share_get_weibomsgs_success);
						DelayedToast.showToastDelayed(strMessage);
						String msg = "获取微博信息流成功, 条数: " + statuses.statusList.size();

						DLOG.log();
					}
				} else if (response.startsWith("{\"created_at\"")) {
					Status status = Status.parse(response);
					String strMessage = RT.getString(R.string.share_send_weibo_success);
					DelayedToast.showToastDelayed(strMessage);
					// Only a confirmed post reaches the reward claim, which still returns early
					// unless the share type and ready flag were set beforehand.
					ShareRewardHelper.claimShareReward();

					String msg = "发送一送微博成功, id = " + status.id;

					DLOG.log();
				} else {

					String strMessage = RT.getString(R.string.share_fail);
					DelayedToast.showToastDelayed(strMessage);

					DLOG.log();

				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			CommonUtil.dismissDialog(loadingDialog);
			e.getMessage();
			DLOG.log();
			ErrorInfo info = ErrorInfo.parse(e.getMessage());

			String strMessage = RT.getString(R.string.share_fail);
			DelayedToast.showToastDelayed(strMessage);

			String msg = "info.toString():" + info.toString();
			DLOG.log();
		}
	};

	/**
	 * 微博认证授权回调类。
	 */
	private WeiboAuthListener authListener = new WeiboAuthListener() {
		// Time of the last handled completion, used to drop repeats arriving within one second.
		private long last_COMPLETE_Time = 0;

		@Override
		public void onComplete(Bundle values) {

			DLOG.log();

			// Math.abs also lets a completion through after the clock moves backwards; two
			// completions 400 ms apart run the body once.
			if (Math.abs(System.currentTimeMillis() - last_COMPLETE_Time) >= 1 * 1000) {
				last_COMPLETE_Time = System.currentTimeMillis();
				// Registers for message 1001 on each handled completion.
				MessageDispatcher.getInstance().register(1001, callbackListener);

				if (values != null) {

					int platform = 1;
					String userId = values.getString("uid");
					String accessToken = values.getString("access_token");
					// Platform 1 with the Bundle's uid and access_token; skipped when values is
					// null.
					SdkHelper.getInstance().getSession().loginThirdPlatformJ(platform, userId, accessToken);
				}

				ClogReporter.getInstance();
				ClogReporter.reportThirdLogin("SINAWB", "SUCC");

				accessToken = Oauth2AccessToken.parseAccessToken(values);
				String msg_mAccessToken = "mAccessToken.isSessionValid():" + accessToken.isSessionValid();
				DLOG.log();
				if (accessToken.isSessionValid()) {
					AccessTokenStore.writeAccessToken(activity, accessToken);
					UsersAPI usersAPI;
					usersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
					String strUid = accessToken.getUid();
					String msg_mAccessToken_uid = "mAccessToken.getUid():" + accessToken.getUid();
					DLOG.log();
					try {
						// A uid that is not a number throws here and is caught, so no profile
						// request is made.
						long uid = Long.parseLong(strUid);
						DLOG.log();

						usersAPI.show(uid, userInfoListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onCancel() {
			DLOG.log();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			String strMessage = RT.getString(R.string.third_login_fail);
			DLOG.logError();
			DelayedToast.showToastDelayed(strMessage);

			String errorMsg = "-1";
			if (e != null) {
				String tmp = e.getMessage();
				// Keeps the first 24 characters of a longer message, so a 30-character message
				// loses its last 6; a null exception gives ERR:-1.
				if (tmp.length() > 24) {
					errorMsg = tmp.substring(0, 24);
				} else {
					errorMsg = tmp;
				}
			}
			errorMsg = "ERR:" + errorMsg;
			ClogReporter.getInstance();
			ClogReporter.reportThirdLogin("SINAWB", errorMsg);
		}
	};

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener userInfoListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			DLOG.log();
			if (!TextUtils.isEmpty(response)) {
				DLOG.log();

				// 调用 User#parse 将JSON串解析成User对象
				User.parse(response);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.getMessage();
			DLOG.log();

			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			DLOG.log();
		}

	};

	private MessageCallback callbackListener = new MessageCallback() {

		@Override
		public final void onMessage(int messageId, int sourceId, int subMessageId, Object data) {
			if (data != null && (data instanceof Integer)) {
				if (Integer.parseInt(data.toString()) != 0) {

				}
			}
		}
	};
}
