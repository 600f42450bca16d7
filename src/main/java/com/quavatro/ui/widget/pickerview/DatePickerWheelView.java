package com.quavatro.ui.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.ui.widget.pickerview.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows five items with the current one in the middle between two lines.
 * Dragging turns the wheel; on release it settles on the nearest item. Every change of the
 * current item is reported to the change listeners.
 */
public class DatePickerWheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;

	private int currentItem = 0;

	private final List<OnWheelChangedListener> changeListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint linePaint = new Paint();

	private final int itemHeight;

	/** Offset of the drag in pixels; positive moves the items down. */
	private float scrollOffset = 0;

	private float lastY;

	public DatePickerWheelView(Context context) {
		this(context, null);
	}

	public DatePickerWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xff888888);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		itemHeight = (int) (textSize * 2.2f);
	}

	public final void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			int old = currentItem;
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
			if (old != currentItem) {
				for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changeListeners)) {
					listener.onChanged(this, old, currentItem);
				}
			}
		}
		invalidate();
	}

	public final WheelAdapter getAdapter() {
		return adapter;
	}

	public final void addChangeListener(OnWheelChangedListener listener) {
		changeListeners.add(listener);
	}

	public final int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Values outside the adapter's range are clamped to it.
	 */
	public final void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changeListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		scrollOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = (int) textPaint.measureText("0000") * 2 + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		float top = centerY - itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			float distance = Math.abs(y - centerY) / (itemHeight * half);
			int alpha = (int) (255 * Math.max(0.2f, 1 - distance));
			textPaint.setColor((alpha << 24) | 0x00333333);
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Whole items dragged past the centre move the current item.
			int steps = (int) (scrollOffset / itemHeight);
			if (steps != 0) {
				int target = currentItem - steps;
				int max = adapter.getItemsCount() - 1;
				if (target < 0) {
					target = 0;
				} else if (target > max) {
					target = max;
				}
				float rest = scrollOffset - steps * itemHeight;
				setCurrentItem(target);
				scrollOffset = rest;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles on the nearest item.
			if (scrollOffset > itemHeight / 2f) {
				setCurrentItem(currentItem - 1);
			} else if (scrollOffset < -itemHeight / 2f) {
				setCurrentItem(currentItem + 1);
			}
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
