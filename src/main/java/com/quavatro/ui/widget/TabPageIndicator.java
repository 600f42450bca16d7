/*
 * Horizontal row of equal-width tab markers. addIndicators appends plain views that all share one
 * weight-1 layout params object and records them in a list. setSelectedIndex marks only the
 * matching view as selected, so its state-based background can switch.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.R;

import java.util.ArrayList;

public class TabPageIndicator extends LinearLayout {
	private ArrayList<View> indicatorViews;
	/**
	 * Zero width with weight 1 makes the row split its width evenly among the markers.
	 */
	private LayoutParams itemParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemParams.weight = 1;
		indicatorViews = new ArrayList<>();
		this.setOrientation(HORIZONTAL);
	}

	public final void addIndicators(int count) {
		for (int i = 0; i < count; i++) {
			View view = new View(getContext());
			view.setBackgroundResource(R.drawable.tab_indicator_bg);
			addView(view, itemParams);
			indicatorViews.add(view);
		}
	}

	public final void setSelectedIndex(int index) {
		int count = indicatorViews.size();
		for (int i = 0; i < count; i++) {
			// An index outside 0..count-1 leaves every marker unselected.
			indicatorViews.get(i).setSelected(i == index);
		}
	}

}
