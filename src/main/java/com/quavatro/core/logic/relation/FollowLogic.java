/*
 * Sends follow-graph requests over the long connection. follow and unfollow post a JSON body with
 * the target id and handle the reply themselves: errors show a toast, and both outcomes are
 * broadcast on event 50102 with the result code, the target id and an action tag of "follow" or
 * "unfollow". Listeners therefore learn the result without holding the request's callback. The
 * list, relation and count queries instead hand the caller's callback straight to the HTTP client,
 * and the paged lists are fixed at ten entries per page.
 */
package com.quavatro.core.logic.relation;

import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONObject;

public final class FollowLogic {
	public static void follow(final int followuid) {
		Params param = new Params();
		param.put("id", followuid);

		String str = "followuser:param:" + param.toJsonString();
		DLOG.log();

		// The callback captures followuid, which is why the parameter is final; the id is echoed
		// in every 50102 post.
		BaseCallback callback = new BaseCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError(int errcode, String errmsg, int key) {
				DLOG.log();
				// Code 1104 gets a dedicated message. Any other code uses the app's mapped error
				// text, falling back to the server's errmsg when no mapping exists.
				switch (errcode) {
					case 1104: // 黑名单不能加关注
						DelayedToast.showToastDelayed(RT.getString(R.string.userhome_follow_failure_inblack));
						break;

					default:
						String toast = AppHelper.getErrorMessage(errcode);
						DelayedToast.showToastDelayed(TextUtils.isEmpty(toast) ? errmsg : toast);
						break;
				}
				// This is posted after the toast whatever the error code, so listeners see a 50102
				// for every failed follow.
				MessageDispatcher.getInstance().post(50102, errcode, followuid, "follow");
			}

			@Override
			public void onJson(JSONObject json, int taskId) {
				DLOG.log();
				// A code of zero marks success to 50102 listeners.
				MessageDispatcher.getInstance().post(50102, 0, followuid, "follow");
			}
		};
		HttpClient2.getInstance().postLongconn(2100, null, StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}

	public static void unfollow(final int unfollowuid) {
		Params param = new Params();
		param.put("id", unfollowuid);

		String str = "unfollowUserparam:" + param.toJsonString();
		DLOG.log();

		BaseCallback listener = new BaseCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError(int errcode, String errmsg, int key) {
				DLOG.log();
				switch (errcode) {
					case 1104:
						DelayedToast.showToastDelayed(RT.getString(R.string.userhome_follow_failure_inblack));
						break;
					default:
						String toast = AppHelper.getErrorMessage(errcode);
						DelayedToast.showToastDelayed(TextUtils.isEmpty(toast) ? errmsg : toast);
						break;
				}
				MessageDispatcher.getInstance().post(50102, errcode, unfollowuid, "unfollow");
			}

			@Override
			public void onJson(JSONObject json, int taskId) {
				DLOG.log();
				MessageDispatcher.getInstance().post(50102, 0, unfollowuid, "unfollow");
			}
		};
		HttpClient2.getInstance().postLongconn(2101, null, StringUtil.toUtf8Bytes(param.toJsonString()), listener, 0, true);
	}

	/**
	 * Only start varies between pages; count is fixed at 10 per request.
	 */
	public static void getFollowings(int uid, int start, Callback callback) {
		Params param = new Params();
		param.put("id", uid);
		param.put("start", start);
		param.put("count", 10);

		String str = "getFollowings" + ":param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2103, param.toUrlString(), callback, 0, true, 0);
	}

	public static void getFans(int uid, int start, Callback callback) {
		Params param = new Params();
		param.put("id", uid);
		param.put("start", start);
		param.put("count", 10);

		String str = "getFans" + ":param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2104, param.toUrlString(), callback, 0, true, 0);
	}

	/**
	 * ids is sent as a single string field inside a POST JSON body, unlike the GET queries around
	 * it.
	 */
	public static void getRelations(String ids, Callback callback) {
		final Params param = new Params();
		param.put("ids", ids);

		String str = "getRelations:param:" + param.toJsonString();
		DLOG.log();

		HttpClient2.getInstance().postLongconn(2105, null, StringUtil.toUtf8Bytes(param.toJsonString()), callback, 0, true);
	}

	public static void getNumRelations(int userid, Callback callback) {
		final Params param = new Params();
		param.put("id", userid);

		String str = "getNumrelations:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(2107, param.toUrlString(), callback, 0, true, 0);
	}
}
