package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a gallery or pager: one dot per page, the current page's dot opaque, the
 * others faded. The row is centred in the view.
 */
public class DMSlidingIndicator extends View {

	private int count = 0;

	private int current = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float radius;

	private final float spacing;

	public DMSlidingIndicator(Context context) {
		this(context, null);
	}

	public DMSlidingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 8 * density;
	}

	public final void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public final void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	/**
	 * Same as setCount.
	 */
	public final void setPageCount(int count) {
		setCount(count);
	}

	/**
	 * Same as setCurrent.
	 */
	public final void setCurrentPage(int page) {
		setCurrent(page);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float rowWidth = count * radius * 2 + (count - 1) * spacing;
		float x = (getWidth() - rowWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xffffffff : 0x66ffffff);
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + spacing;
		}
	}
}
