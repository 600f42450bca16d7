package com.quavatro.ui.widget.pageindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The horizontal row inside TabPageIndicator that holds the tabs.
 */
class TabStrip extends LinearLayout {

	TabStrip(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}
}
