/*
 * Takes the signature typed in the input dialog and, when it differs from the user's description,
 * closes the dialog and sends it as the description update with a SignUpdateCallback.
 */
package com.quavatro.ui.view.user;

import android.app.Dialog;

import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.InputDialog;

final class SignEditListener implements InputDialog.InputListener {
	final UserInfoEditView view;

	SignEditListener(UserInfoEditView view) {
		this.view = view;
	}

	@Override
	public void onInput(String text, Dialog dialog, int leftCount) {
		String sign = text;
		DLOG.log();
		// Identical text returns with the dialog still open.
		if (sign.equals(view.userModel.description))
			return;
		CommonUtil.dismissDialog(dialog);
		UserInfoLogic.updateUserInfo(view.getContext(), null, sign, -1, null,
				null, null, null, false, false, new SignUpdateCallback(
						SignEditListener.this, dialog));
	}
}
