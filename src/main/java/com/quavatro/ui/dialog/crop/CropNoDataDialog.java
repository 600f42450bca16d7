package com.quavatro.ui.dialog.crop;

/**
 * Not to show a dialog directly
 * 
 */
public class CropNoDataDialog extends CropBaseDialog {

	/**
	 * Protected, so only this package or a subclass can create it, and it passes no context up.
	 */
	protected CropNoDataDialog() {
		super(null);
	}

}
