/*
 * HorizontalScrollView without a scrollbar that decides, move by move, whether its parent may
 * intercept the touch. Each ACTION_DOWN claims the gesture. Mostly horizontal steps keep it unless
 * the view is at its left edge and the finger moves right by more than 5 px. Mostly vertical steps
 * release it, and up or cancel always release it.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quavatro.infrastructure.log.DLOG;

public class DMHorizontalScrollView extends HorizontalScrollView {
	private final String	tag	= "DMHorizontalScrollView";
	private boolean			allowIntercept;
	private float			lastX, lastY;

	public DMHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		allowIntercept = true;
		setHorizontalScrollBarEnabled(false);
	}

	public DMHorizontalScrollView(Context context) {
		super(context);
		allowIntercept = true;
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			allowIntercept = true;
			lastX = x;
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			String parentInfo = " " + getParent();
			DLOG.log();
			if (allowIntercept) {
				int xRange = (int) Math.abs(x - lastX);
				int yRange = (int) Math.abs(y - lastY);
				if (xRange > yRange) { // 横向滑动
					// At scrollX 0, with nothing further to reveal on the left, a rightward step
					// over 5 px goes to the parent. Equal x and y deltas change nothing.
					if (getScrollX() <= 0 && x - lastX > 5) {
						getParent().requestDisallowInterceptTouchEvent(false);
					} else {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}else if (yRange > xRange) { // 纵向滑动
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}
		// Updated on every event, so xRange and yRange are deltas between consecutive events.
		lastX = x;
		lastY = y;
		return super.dispatchTouchEvent(event);
	}

}
