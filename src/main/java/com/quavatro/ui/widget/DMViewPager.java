package com.quavatro.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used by the tab pages and dialogs; layouts inflate it with (Context, AttributeSet).
 */
public class DMViewPager extends ViewPager {

	public DMViewPager(Context context) {
		super(context);
	}

	public DMViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
