/*
 * Base for the crop dialogs: every one gets the shared dialog style, and when it is built from an
 * Activity that Activity becomes its owner.
 */
package com.quavatro.ui.dialog.crop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quavatro.R;

/**
 * Not to show a dialog directly
 * 
 */
public abstract class CropBaseDialog extends Dialog {

	public CropBaseDialog(Context context) {
		super(context, R.style.Dialog);
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

}
