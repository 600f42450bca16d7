/*
 * Crop page whose image comes from a content Uri. setUri must be called before enter, which
 * decodes the image scaled down toward the screen size and gives it to the crop view, or shows a
 * failure toast.
 */
package com.quavatro.ui.view.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;

public final class UriCropView extends CropView {

	private Uri uri;

	public UriCropView(Context context) {
		super(context);
	}

	public final void setUri(Uri uri) {
		this.uri = uri;
	};

	@Override
	public final void enter() {
		super.enter();

		Bitmap bitmap = null;
		// The screen size in pixels is the target used to pick the sample factor.
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		try {
			bitmap = decodeSampledBitmap(this.uri, widthPixels, heightPixels);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		DLOG.log();
		// null covers every failure, because decodeSampledBitmap swallows exceptions and Errors.
		if (bitmap == null) {
			DelayedToast.showToastDelayed(RT.getString(R.string.tip_base_image_getting_failed));
		} else {
			cropImageView.setBitmap(bitmap);
		}
	}

	/**
	 * Decodes in two passes: a bounds-only pass fills in the image size without pixel data,
	 * calculateInSampleSize picks the factor from it, and a second pass decodes at that factor;
	 * null on any failure.
	 */
	private Bitmap decodeSampledBitmap(Uri uri, int widthPixels, int heightPixels) throws FileNotFoundException {
		Bitmap bitmap = null;
		
		try {
			BufferedInputStream bis = null;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			ContentResolver cr = getContext().getContentResolver();
			options.inJustDecodeBounds = true;
			// Each pass reads through a 16 KB buffer.
			bis = new BufferedInputStream(cr.openInputStream(uri), 1024 * 16);
			try {
				BitmapFactory.decodeStream(bis, null, options);
			} finally {
				bis.close();
			}
			
			options.inJustDecodeBounds = false;
			options.inSampleSize = BitmapUtils.calculateInSampleSize( options, widthPixels, heightPixels );

			// The stream is opened again because the bounds pass has already read the first one.
			bis = new BufferedInputStream(cr.openInputStream(uri), 1024 * 16);
			try {
				bitmap = BitmapFactory.decodeStream(bis, null, options);
			} finally {
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();
		}
		return bitmap;
	}
}
