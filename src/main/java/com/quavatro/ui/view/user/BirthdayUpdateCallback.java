/*
 * Handles the reply to a birthday update: nothing happens on start or success, and on error the
 * message AppHelper finds for the code, or the generic failure string when that is empty, is shown
 * as a delayed toast.
 */
package com.quavatro.ui.view.user;

import com.quavatro.R;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONObject;

final class BirthdayUpdateCallback extends BaseCallback {
	final BirthdayEditListener listener;

	BirthdayUpdateCallback(BirthdayEditListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(int errorCode, String msg, int tag) {
		String errorMsg = AppHelper.getErrorMessage(errorCode);
		errorMsg = StringUtil.isEmpty(errorMsg) ? RT
				.getString(R.string.operation_failure) : errorMsg;
		DelayedToast.showToastDelayed(errorMsg);
	}

	@Override
	public void onJson(JSONObject json, int tag) {
	}
}
