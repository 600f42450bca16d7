/*
 * View that gives its base class the wealth_level layout id and looks up the level image in its
 * setup hook.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatro.R;

public class WealthLevelView extends CustomBaseViewLinear {
	private ImageView levelImage;

	private int currentLevel = 0;
	private int pendingLevel = 0;

	public WealthLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.wealth_level;
	}

	@Override
	protected final void initViews() {
		levelImage = (ImageView) findViewById(R.id.img_level);
	}
}
