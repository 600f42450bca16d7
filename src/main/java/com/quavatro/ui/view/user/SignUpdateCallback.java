/*
 * Reports the outcome of a signature update: code 982 gets the userhome_sensitive_word_error
 * string, other codes AppHelper's message or the generic failure string, each as a delayed toast.
 */
package com.quavatro.ui.view.user;

import android.app.Dialog;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONObject;

/** 修改签名后 更新userInfo的回调 */
final class SignUpdateCallback extends BaseCallback {
	private final Dialog dialog;
	final SignEditListener listener;

	SignUpdateCallback(SignEditListener listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(int errorCode, String msg, int tag) {
		if (982 == errorCode) {
			DelayedToast.showToastDelayed(RT
					.getString(R.string.userhome_sensitive_word_error));
		} else {
			String errorMsg = AppHelper.getErrorMessage(errorCode);
			errorMsg = StringUtil.isEmpty(errorMsg) ? RT
					.getString(R.string.operation_failure) : errorMsg;
			DelayedToast.showToastDelayed(errorMsg);
		}
	}

	@Override
	public void onJson(JSONObject json, int tag) {
		// SignEditListener dismissed the dialog before sending, so on success this dismisses it
		// again through CommonUtil; a null reply does nothing.
		if (json != null) {
			CommonUtil.dismissDialog(dialog);
		}

	}
}
