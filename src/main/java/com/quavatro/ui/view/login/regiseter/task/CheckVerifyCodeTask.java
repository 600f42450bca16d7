/*
 * Runs a verify-code check request off the UI thread. The constructor shows a loading dialog at
 * once. doInBackground fetches the URL given as the first parameter and parses the JSON reply into
 * a CheckVerifyCodeBean. onPostExecute dismisses the dialog and reports to the listener: a network
 * or JSON failure yields null and goes to onFailure, while a parsed bean goes to onSuccess.
 */
package com.quavatro.ui.view.login.regiseter.task;

import android.content.Context;
import android.os.AsyncTask;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.weixin.callback.WxLoginCallback;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.connection.HttpClient2;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.regiseter.bean.CheckVerifyCodeBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckVerifyCodeTask extends AsyncTask<String, Integer, Object> {

	private WxLoginCallback listener;

	private LoadingDialog loadingDialog = null;
	/**
	 * Passed to each listener callback so one shared WxLoginCallback can tell this check (2) apart
	 * from GetVerifyCodeTask's code request (1).
	 */
	private int requestType = 2;

	public CheckVerifyCodeTask(Context ctx) {
		loadingDialog = new LoadingDialog(ctx);

		loadingDialog.setSubtitle(RT.getString(R.string.login_checking_verifycode));
		loadingDialog.show();
	}

	@Override
	protected Object doInBackground(String... params) {
		return checkVerifyCode(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			listener.onRequestStart(requestType);
		}
	}

	/**
	 * Call this before execute(), because onPreExecute reads the listener; if it is set later,
	 * onRequestStart is missed.
	 */
	public void setListener(WxLoginCallback listener) {
		this.listener = listener;
	}

	/**
	 * Only params[0] is read, so an empty argument array throws ArrayIndexOutOfBoundsException on
	 * the background thread.
	 */
	private static Object checkVerifyCode(String... params) {
		Object obj = null;
		final String url = params[0];
		DLOG.log();
		String res = null;
		try {
			res = HttpClient2.request(url,
					"UTF-8",RT.application);
		} catch (Exception e) {
			e.printStackTrace();
			return obj;
		}

		DLOG.log();
		if (res != null) {
			try {
				final JSONObject json = new JSONObject(res);
				final CheckVerifyCodeBean checkVerifyCodeBean = new CheckVerifyCodeBean();

				// The opt getters fill missing keys with an empty string, 0 or NaN, so only
				// malformed JSON leaves the result null.
				checkVerifyCodeBean.eventId = json.optString("event_id");
				checkVerifyCodeBean.status = json.optInt("status");
				checkVerifyCodeBean.price = json.optDouble("price");
				checkVerifyCodeBean.currency = json.optDouble("currency");
				checkVerifyCodeBean.errorText = json.optString("error_text");

				obj = checkVerifyCodeBean;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		CommonUtil.dismissDialog(loadingDialog);
		if (result == null) {
			if (this.listener != null) {
				listener.onFailure(requestType);
			}
		} else {
			if (this.listener != null) {
				listener.onSuccess(result, requestType);
			}
		}
	}

}
