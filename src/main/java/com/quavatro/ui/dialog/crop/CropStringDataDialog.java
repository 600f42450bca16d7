/*
 * Hosts a UrlCropView as the whole dialog content. The view is linked to this dialog and
 * initialised before it is set. showData passes the URL to the view and enters it.
 */
package com.quavatro.ui.dialog.crop;

import android.content.Context;

import com.quavatro.ui.view.crop.UrlCropView;

public class CropStringDataDialog extends CropBaseDialog {

	private UrlCropView cropView;

	public CropStringDataDialog(Context context) {
		super(context);
		cropView = new UrlCropView(getContext());
		cropView.setDialog(this);
		cropView.onInit();
		setContentView(cropView);
	}

	public final void showData(String url) {
		cropView.setUrl(url);
		cropView.enter();
	}

	public final void showLoading() {
		cropView.setSourceType(2);
	}
}
