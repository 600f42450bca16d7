/*
 * Measures the list so it is as tall as all of its rows together, instead of being limited to the
 * height its parent offers.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * show the vertical data for the user all
 */
public class ListViewShowAll extends ListView {

	public ListViewShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec. With AT_MOST, the list
		// measures its rows and reports their total height, up to that limit.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
