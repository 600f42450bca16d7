/*
 * Supplies only its room_top_scroll layout; initViews does nothing, and its one constructor is
 * protected.
 */
package com.quavatro.ui.view.room;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**
 * 直播顶部滚动图
 */
public class TopScrollView extends CustomBaseViewRelative {

	@Override
	protected final int getLayoutId() {
		return R.layout.room_top_scroll;
	}

	@Override
	protected final void initViews() {

	}

	protected TopScrollView(Context context) {
		super(context);
	}
}
