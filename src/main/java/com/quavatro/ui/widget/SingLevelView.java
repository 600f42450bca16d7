/*
 * A CustomBaseViewLinear that supplies the sing_level layout and keeps a reference to its
 * img_level ImageView once initViews runs.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatro.R;

public class SingLevelView extends CustomBaseViewLinear {

	private ImageView levelImage;

	public SingLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.sing_level;
	}

	@Override
	protected final void initViews() {
		levelImage = (ImageView) findViewById(R.id.img_level);
	}
}
