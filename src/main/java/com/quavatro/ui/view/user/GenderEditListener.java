/*
 * Receives the gender picked in ChangeGenderDialog and sends it to UserInfoLogic, with a
 * GenderUpdateCallback, only when it differs from the gender in the view's userModel; picking the
 * same value does nothing.
 */
package com.quavatro.ui.view.user;

import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.user.dialog.ChangeGenderDialog;

final class GenderEditListener implements
		ChangeGenderDialog.OnGenderChangedListener {
	final UserInfoEditView view;

	GenderEditListener(UserInfoEditView view) {
		this.view = view;
	}

	@Override
	public void onGenderSelected(int gen) {
		final int gender = gen;
		DLOG.log();
		if (gender != view.userModel.gender)
			UserInfoLogic.updateUserInfo(view.getContext(), null, null, gender,
					null, null, null, null, false, false,
					new GenderUpdateCallback(GenderEditListener.this));
	}
}
