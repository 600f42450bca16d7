/*
 * Draws the image, then a filled wedge in the fade color over it, starting at 12 o'clock. The
 * wedge grows as setSweepAngle() lowers the angle below 360, so none shows at the default of 360.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatro.R;

public class CountDownImageView extends ImageView {
	private Paint paint;
	private RectF arcRect;
	private int sweepAngle = 360;
	private int startAngle = -90;

	public CountDownImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.fade_white));
		arcRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is three times the view's size and centred on it, so the wedge reaches the
		// view's corners.
		arcRect.set(-getWidth(), -getHeight(), getWidth() * 2, getHeight() * 2);
		// The sweep is negative, so it runs counterclockwise: 270 gives -90, a quarter covered.
		canvas.drawArc(arcRect, startAngle, sweepAngle - 360, true, paint);
	}

	public final void setSweepAngle(int sweepAngle) {
		this.sweepAngle = sweepAngle;
		postInvalidate();
	}

}
