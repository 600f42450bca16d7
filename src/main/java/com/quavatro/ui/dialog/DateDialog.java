/*
 * A date picker dialog subclass that overrides only onStop, with an empty body.
 */
package com.quavatro.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/** 日期选择对话框 */
public class DateDialog extends DatePickerDialog {

	@Override
    protected void onStop() {
		// 不调用父类实现
    }

	protected DateDialog(Context context) {
		super(context);
	}
}
