/*
 * Requests a verification code off the UI thread. The constructor shows a loading dialog
 * immediately. doInBackground fetches the URL in the first parameter and maps the JSON reply into
 * a NexmoVerifyCodeBean. onPostExecute dismisses the dialog, then calls the listener's onFailure
 * when a network or parse error left the result null, or onSuccess with the bean. Both callbacks
 * carry request type 1.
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
import com.quavatro.ui.view.login.regiseter.bean.NexmoVerifyCodeBean;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetVerifyCodeTask extends AsyncTask<String, Integer, Object> {

	/**
	 * Shared pool that callers can hand to executeOnExecutor. Because the LinkedBlockingQueue is
	 * unbounded, queued tasks wait for one of the five core threads.
	 */
	public static Executor executor = new ThreadPoolExecutor(5, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	private WxLoginCallback listener;

	private LoadingDialog loadingDialog = null;
	/**
	 * Type 1 marks this as the code request in WxLoginCallback, as distinct from the check task's
	 * 2.
	 */
	private int requestType = 1;

	public GetVerifyCodeTask(Context ctx) {
		loadingDialog = new LoadingDialog(ctx);

		loadingDialog.setSubtitle(RT.getString(R.string.login_getting_verifycode));
		loadingDialog.show();
	}

	@Override
	protected Object doInBackground(String... u) {
		return getVerifyCode(u);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			listener.onRequestStart(requestType);
		}
	}

	/**
	 * Must be set before execute(), since onPreExecute already calls onRequestStart on it.
	 */
	public void setListener(WxLoginCallback listener) {
		this.listener = listener;
	}

	private static Object getVerifyCode(String... params) {

		Object obj = null;
		// Only the first argument is used; with no arguments this line throws inside the
		// background thread.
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
				final NexmoVerifyCodeBean nexmoVerifyCodeBean = new NexmoVerifyCodeBean();

				// A missing key gives an empty string or 0 rather than an exception, so only
				// unparseable text counts as failure.
				nexmoVerifyCodeBean.requestId = json.optString("request_id");
				nexmoVerifyCodeBean.status = json.optInt("status");
				nexmoVerifyCodeBean.errorText = json.optString("error_text");

				obj = nexmoVerifyCodeBean;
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
