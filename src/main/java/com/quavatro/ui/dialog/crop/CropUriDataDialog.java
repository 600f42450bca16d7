/*
 * Same pattern as the URL crop dialog, but for a Uri. The constructor links a UriCropView to this
 * dialog, initialises it and makes it the content. setState forwards a source type, and showImage
 * sets the Uri and enters.
 */
package com.quavatro.ui.dialog.crop;

import android.content.Context;
import android.net.Uri;

import com.quavatro.ui.view.crop.UriCropView;

public class CropUriDataDialog extends CropBaseDialog {

	private UriCropView cropView;

	public CropUriDataDialog(Context context) {
		super(context);
		cropView = new UriCropView(getContext());
		cropView.setDialog(this);
		cropView.onInit();
		setContentView(cropView);
	}

	public final void setState(int urlCropcontentviewLoading) {
		cropView.setSourceType(urlCropcontentviewLoading);
	}

	public final void showImage(Uri uri) {
		cropView.setUri(uri);
		cropView.enter();
	}
}
