/*
 * Reports the result of a nickname update: three known error codes get one-button tips, other
 * codes a delayed toast, and a non-null JSON reply closes the input dialog.
 */
package com.quavatro.ui.view.user;

import android.app.Dialog;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONObject;

/** 修改昵称后更新userInfo的回调 */
final class NicknameUpdateCallback extends BaseCallback {
	final NicknameEditListener listener;
	private final Dialog dialog;

	NicknameUpdateCallback(NicknameEditListener listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(int errorCode, String msg, int tag) {
		// The tips use the page's context through listener.view; since onError never dismisses the
		// dialog, the user can edit the nickname and submit again.
		switch (errorCode) {
		case 1401:
			DialogHelper
					.showOneButtonTip(
							listener.view.getContext(),
							RT.getString(R.string.userhome_nickname_exists));
			break;
		case 403:
			DialogHelper
					.showOneButtonTip(
							listener.view.getContext(),
							RT.getString(R.string.userhome_nickname_format_error));
			break;
		case 982:
			DialogHelper.showOneButtonTip(listener.view.getContext(),
					RT.getString(R.string.userhome_input_maxcount_tip3));
			break;
		// Unlisted codes fall back to AppHelper's message for the code, or the generic failure
		// string when that is empty.
		default:
			String errorMsg = AppHelper.getErrorMessage(errorCode);
			errorMsg = StringUtil.isEmpty(errorMsg) ? RT
					.getString(R.string.operation_failure) : errorMsg;
			DelayedToast.showToastDelayed(errorMsg);
			break;
		}
	}

	@Override
	public void onJson(JSONObject json, int tag) {
		if (json != null) {
			CommonUtil.dismissDialog(dialog);
		}
	}
}
