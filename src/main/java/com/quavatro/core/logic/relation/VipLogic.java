/*
 * Sends the two VIP requests. getVipMemberInfo passes the member id and the caller's callback to
 * request 9000, while vipMemberAuth sends an empty query on 9002 and handles the reply itself.
 */
package com.quavatro.core.logic.relation;

import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

public final class VipLogic {
	public static void getVipMemberInfo(int uid, Callback callback) {
		final Params param = new Params();
		param.put("id", uid);

		String str = "getVipMemberInfo:param:" + param.toUrlString();
		DLOG.log();

		HttpClient2.getInstance().getLongconn(9000, param.toUrlString(), callback, 0, true, 0);
	}

	/**
	 * This takes no arguments and returns nothing; callers observe the outcome through event
	 * 80073.
	 */
	public static void vipMemberAuth() {
		Params param = new Params();

		String str = "vipMemberAuth:param:" + param.toUrlString();
		DLOG.log();

		BaseCallback callback = new BaseCallback() {
			@Override
			public void onStart() {
				DLOG.log();
			}

			@Override
			public void onError(int errcode, String errmsg, int key) {
				String str = "vipMemberAuthListener:onError:errcode:" + errcode + "errmsg:" + errmsg + "key:" + key;
				DLOG.log();
			}

			@Override
			public void onJson(JSONObject json, int taskId) {
				String str = "vipMemberAuthListener:onJsonResponse:json:" + json;
				DLOG.log();
				// Only a JSON reply posts event 80073. Errors are logged and go no further, so
				// listeners hear only of success.
				MessageDispatcher.getInstance().post(80073, 0, 0, null);
			}
		};
		HttpClient2.getInstance().getLongconn(9002, param.toUrlString(), callback, 0, true, 0);
	}
}
