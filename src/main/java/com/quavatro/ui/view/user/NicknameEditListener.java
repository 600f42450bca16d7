/*
 * Checks a typed nickname and sends it to UserInfoLogic with a NicknameUpdateCallback, which is
 * what closes the dialog.
 */
package com.quavatro.ui.view.user;

import android.app.Dialog;

import com.quavatro.R;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.ui.dialog.InputDialog;

final class NicknameEditListener implements InputDialog.InputListener {
	final UserInfoEditView view;

	NicknameEditListener(UserInfoEditView view) {
		this.view = view;
	}

	@Override
	public void onInput(String text, Dialog dialog, int leftCount) {
		String nick_name = text;
		DLOG.log();
		int length = AppHelper.getStringWidth(nick_name);
		// Width comes from AppHelper.getStringWidth, not String.length; a width of 1 or 21 shows
		// the format tip and keeps the dialog open for another try.
		if (length < 2 || length > 20) {
			DialogHelper.showOneButtonTip(view.getContext(),
					RT.getString(R.string.userhome_nickname_format_error));
			return;
		}
		// An unchanged nickname returns without a request and without closing the dialog.
		if (nick_name.equals(view.userModel.nick_name))
			return;
		UserInfoLogic.updateUserInfo(view.getContext(), nick_name, null, -1,
				null, null, null, null, false, false, new NicknameUpdateCallback(NicknameEditListener.this, dialog));
	}
}
