/*
 * Stops a dialog from being shown again while a dialog of the same class is already showing. It
 * uses static state shared by every instance of every subclass. show records the class and sets
 * the visible flag, and dismiss and hide clear that flag.
 */
package com.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** 单例的dialog */
public class DMBaseDialog extends Dialog {

	static boolean visible = false;
	static Class lastDialogClass = null;

	@Override
	public void show() {
		boolean sameDialog = visible && (this.getClass() == lastDialogClass);

		if (sameDialog == false)
			try {
				super.show();
				lastDialogClass = this.getClass();
				visible = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void dismiss() {

		try {
			super.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		visible = false;
		lastDialogClass = this.getClass();
	}

	@Override
	public void hide() {

		super.hide();

		visible = false;
		lastDialogClass = this.getClass();
	}

	protected DMBaseDialog(Context context) {
		super(context);
	}

}
