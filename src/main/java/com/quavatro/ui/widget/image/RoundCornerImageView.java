package com.quavatro.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quavatro.ui.widget.SafeImageView;

/**
 * Image view whose picture is clipped to a rectangle with round corners (a sixth of the shorter
 * side).
 */
public class RoundCornerImageView extends SafeImageView {

	private final Path clipPath = new Path();

	private final RectF bounds = new RectF();

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			float radius = Math.min(w, h) / 6f;
			bounds.set(0, 0, w, h);
			clipPath.reset();
			clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
