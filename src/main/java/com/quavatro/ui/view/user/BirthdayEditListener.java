/*
 * Turns the date picked for the birthday into a formatted string and, if it is earlier than today,
 * non-empty and different from the stored birthday, sends it to UserInfoLogic with a
 * BirthdayUpdateCallback.
 */
package com.quavatro.ui.view.user;

import android.text.TextUtils;

import com.quavatro.R;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DateUtils;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.ui.view.DatePickerView;

final class BirthdayEditListener implements
		DatePickerView.OnDateSetListener {
	final UserInfoEditView view;

	BirthdayEditListener(UserInfoEditView view) {
		this.view = view;
	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		DLOG.log();
		String birthday = DateUtils.formatDate(year, monthOfYear - 1, dayOfMonth);

		// A compareDates result of zero or more means today or a later date, which only shows a
		// tip.
		if (DateUtils.compareDates(birthday, DateUtils.today()) >= 0) {
			DialogHelper.showOneButtonTip(view.getContext(),
					RT.getString(R.string.userhome_birthday_toolate));
		} else if (!TextUtils.isEmpty(birthday)
				&& !birthday.equals(view.userModel.birthday)) {
			// Birthday is the only field given a value here.
			UserInfoLogic.updateUserInfo(view.getContext(), null, null, -1,
					birthday, null, null, null, false, false,
					new BirthdayUpdateCallback(BirthdayEditListener.this));
		}
	}
}
