/*
 * Passes each new vertical scroll offset to one optional listener, after the base ScrollView
 * handles the change.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithScrollListener extends ScrollView {

	private ScrollListener scrollListener;

	public ScrollViewWithScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Only the new top offset t is passed on. The horizontal and previous offsets are
			// dropped.
			scrollListener.onScrolled(t);
		}
	}

	public final void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface ScrollListener {
		void onScrolled(int y);
	}
}
