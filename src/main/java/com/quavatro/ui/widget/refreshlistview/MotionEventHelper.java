package com.quavatro.ui.widget.refreshlistview;

import android.view.MotionEvent;

/**
 * Pointer lookups on a MotionEvent, used while tracking a drag.
 */
public final class MotionEventHelper {

	private MotionEventHelper() {
	}

	public static int getPointerId(MotionEvent event, int pointerIndex) {
		return event.getPointerId(pointerIndex);
	}

	public static float getY(MotionEvent event, int pointerIndex) {
		return event.getY(pointerIndex);
	}

	public static int findPointerIndex(MotionEvent event, int pointerId) {
		return event.findPointerIndex(pointerId);
	}
}
