package com.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.R;

/**
 * Base of the app's small dialogs (tip, loading, list, gender): a Dialog in the CommonDialog
 * style that is also the click listener of its own buttons. Subclasses set their content and
 * handle the clicks in onClick.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	public CommonDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	/**
	 * For dialogs that lay out their own window (background, width, gravity): the platform
	 * dialog theme, no CommonDialog style.
	 */
	public CommonDialog(Context context, byte plain) {
		super(context);
	}

	@Override
	public void onClick(View v) {
	}
}
