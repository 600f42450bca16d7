package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view shown in a 4:3 frame: getHeightRatio gives height / width, which PullHeadLayout uses
 * to size itself (the room's photo show crops its pictures to the same 4:3).
 */
public class DMImageView extends SafeImageView {

	private float heightRatio = 0.75f;

	public DMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final float getHeightRatio() {
		return heightRatio;
	}
}
