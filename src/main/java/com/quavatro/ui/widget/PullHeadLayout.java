/*
 * Makes the layout at least as tall as a photo scaled to the full width, plus the layout-param
 * height of a blank view.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.R;

public class PullHeadLayout extends RelativeLayout {

	protected DMImageView photoView;

	private View blankView;

	public PullHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Both children are looked up once after inflation. Either may be absent, and onMeasure
		// allows for that.
		blankView = findViewById(R.id.imageBlank);
		photoView = (DMImageView) findViewById(R.id.photo_show);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		if (photoView != null) {
			int finalHeight = 0;
			int finalWidth = 0;

			// Example: width 1080 and height ratio 0.5 give 540, and a blank height of 40 makes
			// 580. If the measured height is below that, the layout measures again at exactly 1080
			// x 580. That pass sees h equal to 580 and stops. The view only grows here, never
			// shrinks.
			finalHeight = (int) (photoView.getHeightRatio() * w);
			finalWidth = w;

			if (blankView != null) {
				finalHeight += blankView.getLayoutParams().height;
			}

			if (h < finalHeight) {
				measure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
			}
		}
	}
}
