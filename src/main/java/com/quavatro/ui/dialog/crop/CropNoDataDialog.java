package com.quavatro.ui.dialog.crop;

import android.content.Context;

/**
 * Not to show a dialog directly
 * 
 */
public class CropNoDataDialog extends CropBaseDialog {

	/**
	 * Protected, so only this package or a subclass can create it.
	 */
	protected CropNoDataDialog(Context context) {
		super(context);
	}

}
