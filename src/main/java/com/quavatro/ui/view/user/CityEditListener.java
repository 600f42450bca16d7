/*
 * Takes the text typed in the district input dialog and, when it differs from the user's district,
 * closes the dialog and sends it as the district update with a CityUpdateCallback.
 */
package com.quavatro.ui.view.user;

import android.app.Dialog;

import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.InputDialog;

final class CityEditListener implements InputDialog.InputListener {
	final UserInfoEditView view;

	CityEditListener(UserInfoEditView view) {
		this.view = view;
	}

	@Override
	public void onInput(String text, Dialog dialog, int leftCount) {
		String location = text;
		DLOG.log();
		// Unchanged text returns early with the dialog still open.
		if (location.equals(view.userModel.district))
			return;
		CommonUtil.dismissDialog(dialog);
		UserInfoLogic.updateUserInfo(view.getContext(), null, null, -1, null,
				location, null, null, false, false, new CityUpdateCallback(
						CityEditListener.this, dialog));
	}
}
