/*
 * An ImageView that skips resetting a drawable backed by the same bitmap, and catches errors while
 * setting or drawing images. Drawing applies a filter that adds anti-aliasing, bitmap filtering
 * and dithering. A failed draw swaps in a transparent drawable.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatro.core.common.CommonUtil;

public class SafeImageView extends ImageView {

	public SafeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean fallbackShown = false;

	@Override
	public void setImageDrawable(Drawable drawable) {
		try {
			// The old drawable's callback is cleared first. If the new drawable wraps the same
			// non-null bitmap, the callback is restored and super is not called, so the current
			// drawable stays.
			if (getDrawable() != null) {
				getDrawable().setCallback(null);
			}
			if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null && drawable instanceof BitmapDrawable
					&& ((BitmapDrawable) drawable).getBitmap() == ((BitmapDrawable) getDrawable()).getBitmap()) {
				getDrawable().setCallback(this);
			} else {
				super.setImageDrawable(drawable);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first argument 0 clears no flags. The second adds these three flags to every paint drawn
	 * on the canvas.
	 */
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// With no drawable, super.onDraw is skipped completely.
			if (getDrawable() != null) {
				canvas.setDrawFilter(drawFilter);
				super.onDraw(canvas);
			}
		} catch (Exception e) {
			// This goes through the overridden setImageDrawable, so its same-bitmap check and
			// catch apply.
			setImageDrawable(CommonUtil.transparentDrawable);
		}
	}
}
