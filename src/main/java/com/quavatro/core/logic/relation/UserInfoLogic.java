/*
 * Reads and edits the signed-in user's profile over the long connection. updateUserInfo sends only
 * the fields it is given; when the server replies with JSON, it copies the same fields into the
 * cached user, saves it and posts event 1006. updateUserPortrait does the same for the portrait
 * through PortraitUpdateListener, which posts 1011 instead. updateThirdPlatformUserInfo shares
 * request 2001 but always sends name, gender and portrait and adds a thirdpart=1 query. The
 * remaining methods are plain queries whose replies go straight to the caller's callback, except
 * dealWithShareUrl, which posts with no callback at all.
 */
package com.quavatro.core.logic.relation;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.dialog.LoadingDialog;

import org.json.JSONObject;

public final class UserInfoLogic {
	public static void getUserInfo(final String id, BaseCallback callback) {
		DLOG.log();
		Params param = new Params();
		param.put("id", id);

		String str = "getUserInfo:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2000, param.toUrlString(), callback, 0, true, 0);
	}

	/**
	 * A null string or a gender of -1 means the field is left alone: it is left out of the request
	 * and left untouched in the cache. For example, passing only nick_name with gender -1 sends
	 * only nick_name and, on success, changes only cu.nick_name.
	 */
	public static void updateUserInfo(final Context context, final String nick_name, final String description, final int gender, final String birthday, final String district, final String loadingMessage,
			final String successMessage, final boolean showLoading, final boolean showSuccessToast, final BaseCallback callback) {
		Params param = new Params();

		if (nick_name != null) {
			param.put("nick_name", nick_name);
		}
		if (description != null) {
			param.put("description", description);
		}
		if (-1 != gender) {
			param.put("gender", gender);
		}
		if (birthday != null) {
			param.put("birthday", birthday);
		}
		if (district != null) {
			param.put("district", district);
		}

		String str = "updateUserInfo:param:" + param.toJsonString();
		DLOG.log();

		// The listener captures the same arguments used to build param, which keeps the cached
		// user in step with exactly what was sent.
		BaseCallback listener = new BaseCallback() {
			private LoadingDialog loadingDialog;

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
				if (showLoading) {
					loadingDialog = new LoadingDialog(context);
					loadingDialog.setSubtitle(TextUtils.isEmpty(loadingMessage) ? RT.getString(R.string.userhome_updating_userinfo) : loadingMessage);
					loadingDialog.show();
				}
			}

			@Override
			public void onError(int errcode, String errmsg, int key) {
				// This is called whether or not showLoading was set, so loadingDialog may be null
				// here.
				CommonUtil.dismissDialog(loadingDialog);
				DLOG.log();
				// When a callback is given, the error is left to it; the toast appears only when
				// no callback was given.
				if (callback != null)
					callback.onError(errcode, errmsg, key);
				else {
					String toast = AppHelper.getErrorMessage(errcode);
					DelayedToast.showToastDelayed(((StringUtil.isEmpty(toast)) ? RT.getString(R.string.operation_failure) : toast));
				}
			}

			@Override
			public void onJson(JSONObject json, int taskId) {
				CommonUtil.dismissDialog(loadingDialog);
				DLOG.log();
				// The callback is told first, even when json is null and the update is then
				// treated as a failure.
				if (callback != null)
					callback.onJson(json, taskId);
				if (json == null) {
					DelayedToast.showToastDelayed(RT.getString(R.string.operation_failure));
				} else {
					UserModel cu = AccountManager.getInstance().getCachedUser();
					if (cu != null) {
						if (nick_name != null) {
							cu.nick_name = nick_name;
						}
						if (description != null) {
							cu.description = description;
						}
						if (-1 != gender) {
							cu.gender = gender;
						}
						if (birthday != null) {
							cu.birthday = birthday;
						}
						if (district != null) {
							cu.district = district;
						}
						String str1 = "nick_name:" + AccountManager.getInstance().getCachedUser().nick_name;
						DLOG.log();

						String str2 = "gender:" + AccountManager.getInstance().getCachedUser().gender;
						DLOG.log();

						String str3 = "birthday:" + AccountManager.getInstance().getCachedUser().birthday;
						DLOG.log();

						String str4 = "district:" + AccountManager.getInstance().getCachedUser().district;
						DLOG.log();
					}

					AccountManager.getInstance().saveUser();
					MessageDispatcher.getInstance().post(1006, 0, 0, null);
					// The success toast uses successMessage, or the default update-success text
					// when that is empty.
					if (showSuccessToast)
						DelayedToast.showToastDelayed((TextUtils.isEmpty(successMessage)) ? RT.getString(R.string.userhome_update_userinfo_success) : successMessage);
				}
			}
		};
		HttpClient2.getInstance().postLongconn(2001, null, StringUtil.toUtf8Bytes(param.toJsonString()), listener, 0, true);
	}

	public static void updateThirdPlatformUserInfo(final String name, final String pic, final int gender, final BaseCallback callback) {
		Params param = new Params();
		param.put("nick_name", name);
		param.put("gender", gender);
		param.put("portrait", pic);

		String str = "updateThirdPlatformUserInfo:param:" + param.toJsonString();
		DLOG.log();

		// This is the same request as updateUserInfo; the thirdpart=1 argument is what sets this
		// call apart.
		HttpClient2.getInstance().postLongconn(2001, "thirdpart=1", StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}

	public static void updateUserPortrait(final Context context, final String pic) {
		Params param = new Params();

		// An empty pic sends an empty body, and PortraitUpdateListener then leaves the cached
		// portrait as it was.
		if (!TextUtils.isEmpty(pic)) {
			param.put("portrait", pic);
		}

		String str = "updateUserPortrait:param:" + param.toJsonString();
		DLOG.log();

		BaseCallback listener = new PortraitUpdateListener(context, pic);
		HttpClient2.getInstance().postLongconn(2001, null, StringUtil.toUtf8Bytes(param.toJsonString()), listener, 0, true);
	}

	public static void getUserMoney(BaseCallback callback) {
		Params param = new Params();

		String str = "getUserMoney:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2004, param.toUrlString(), callback, 0, true, 0);
	}

	public static void getUserGiftHistory(int startId, int type, BaseCallback callback) {
		Params param = new Params();
		param.put("id", startId);
		param.put("start_id", type);
		param.put("end_id", 0);
		param.put("count", 10);

		String str = "getUserGiftHistory:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2008, param.toUrlString(), callback, 0, true, 0);
	}

	public static void dealWithShareUrl(String shareUrl) {

		DLOG.log();

		Params param = new Params();
		param.put("link", shareUrl);

		Params uriParams = new Params();
		uriParams.put("area", RoomManager.getInstance().roomKey);

		// The current room key is sent as the area query. With a null callback, no reply is
		// handled here.
		HttpClient2.getInstance().postLongconn(3600, uriParams.toString(), StringUtil.toUtf8Bytes(param.toJsonString()), null, 0, true);
	}
}
