package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Level bar: the view's own background is the track, and a child view drawn with the progress
 * background covers the filled part from the left. Call setProgressBackground and initProgress
 * once, then resetProgress / setProgressRatio(0..100) for each value.
 */
public class LevelProgressBar extends FrameLayout {

	private View progressView;

	private int progressBackground;

	private int ratio = 0;

	public LevelProgressBar(Context context) {
		super(context);
	}

	public LevelProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setProgressBackground(int resId) {
		this.progressBackground = resId;
		if (progressView != null) {
			progressView.setBackgroundResource(resId);
		}
	}

	/**
	 * Adds the filled part, empty.
	 */
	public final void initProgress() {
		if (progressView == null) {
			progressView = new View(getContext());
			addView(progressView, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
		if (progressBackground != 0) {
			progressView.setBackgroundResource(progressBackground);
		}
		resetProgress();
	}

	/**
	 * Empties the bar.
	 */
	public final void resetProgress() {
		setProgressRatio(0);
	}

	/**
	 * Fills ratio percent of the width; values are clamped to 0..100.
	 */
	public final void setProgressRatio(int ratio) {
		this.ratio = Math.max(0, Math.min(100, ratio));
		updateProgress(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A value set before the first layout is applied once the width is known.
		if (w != oldw) {
			post(new Runnable() {
				@Override
				public void run() {
					updateProgress(getWidth());
				}
			});
		}
	}

	private void updateProgress(int width) {
		if (progressView == null) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressView.getLayoutParams();
		params.width = width * ratio / 100;
		progressView.setLayoutParams(params);
	}
}
