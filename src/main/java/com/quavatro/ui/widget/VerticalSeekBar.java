/*
 * Custom-drawn vertical slider made of a grey track, a red fill below the thumb, and the thumb,
 * with progress running from 0 at the bottom to max at the top. While enabled, a drag that begins
 * with ACTION_DOWN and moves mostly vertically maps the finger's y position to progress. Each new
 * value fires the change listener, and lifting the finger fires the release listener. While
 * disabled, a tap on the thumb only shows a delayed tip toast and the event is not consumed.
 * setProgress and reset clamp into 0..max and keep committedProgress equal to progress.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;

public class VerticalSeekBar extends View {
	private OnReleaseListener releaseListener;
	private OnChangeListener changeListener;
	private int max = 100;
	private int progress;
	/**
	 * Last value reported to the change listener; ACTION_MOVE compares against it, so each
	 * distinct value fires once.
	 */
	private int committedProgress;
	private boolean enabled = true;
	boolean touching = false;
	/**
	 * Position of the previous enabled event, so drag direction is judged step by step rather than
	 * from the first touch.
	 */
	private float touchDownX, touchDownY;
	private Drawable thumbDrawable, trackRedDrawable, trackGreyDrawable;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbDrawable = getResources().getDrawable(R.drawable.room_effect_control);
		trackRedDrawable = getResources().getDrawable(R.drawable.room_effect_bgred);
		trackGreyDrawable = getResources().getDrawable(R.drawable.room_effect_bggrey);
	}

	/**
	 * Clamps into 0..max and syncs committedProgress, so a later drag to the same value does not
	 * fire the listener; no listener is called here.
	 */
	public final synchronized void setProgress(int progress) {
		this.progress = progress;
		this.progress = Math.max(0, this.progress);
		this.progress = Math.min(max, this.progress);
		committedProgress = this.progress;
		postInvalidate();
	}

	/**
	 * Restores max to 100 and reclamps the current progress; it does not set progress to zero.
	 */
	public final synchronized void reset() {
		max = 100;
		progress = Math.max(0, progress);
		progress = Math.min(max, progress);
		committedProgress = progress;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (!enabled) {
			int w = thumbDrawable.getIntrinsicWidth();
			int h = thumbDrawable.getIntrinsicHeight();
			final int left = (getMeasuredWidth() - w) / 2;
			// Same thumb placement math as onDraw, so the hit box matches the drawn thumb.
			float ratio = 1.0f * (max - progress) / max;
			int top = (int) (ratio * (getMeasuredHeight() - h));
			boolean button = x > left && x < left + w && y > top && y < top + h;
			if (button) {
				DelayedToast.showToastDelayed(RT
						.getString(R.string.eq_open_tip));
			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				break;
			case MotionEvent.ACTION_UP:
				// Only a release that follows a tracked ACTION_DOWN notifies; ACTION_CANCEL clears
				// the flag so a later UP does nothing.
				if (touching) {
					committedProgress = progress;
					if (releaseListener != null)
						releaseListener.onRelease();
					invalidate();
				}
				touching = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!touching)
					break;
				float dx = x - touchDownX;
				float dy = y - touchDownY;

				float deltaX = dx > 0 ? dx : -dx;
				float deltaY = dy > 0 ? dy : -dy;

				// Only mostly vertical drags move the thumb
				if (!(deltaY > deltaX)) {
					// Returning here skips the touchDownX/Y update below, so the next move is
					// still measured from the older point.
					return true;
				}
				// Top maps to max: on a 200-pixel view with max 100, y=50 gives 100-25=75; points
				// above or below the view are clamped next.
				progress = (int) (max - (y * max / (float) getHeight()));
				progress = Math.max(0, progress);
				progress = Math.min(max, progress);
				// Only a value that differs from the last reported one notifies the listener and
				// redraws.
				if (committedProgress != progress) {
					committedProgress = progress;
					if (changeListener != null)
						changeListener.onChange(this);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				break;
			default:
				break;
			}

			touchDownX = x;
			touchDownY = y;
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		Drawable trackGrey = this.trackGreyDrawable;
		int trackGreyW = trackGrey.getIntrinsicWidth();
		int trackGreyLeft = (width - trackGreyW) / 2;
		int trackGreyRight = trackGreyLeft + trackGreyW;

		Drawable thum = this.thumbDrawable;
		int thumW = thum.getIntrinsicWidth();
		int thumH = thum.getIntrinsicHeight();

		// ratio is 0 at max and 1 at 0. With max 100, progress 75, height 200 and a 40-pixel
		// thumb, the thumb top is 0.25*160=40 and the red fill starts at 50.
		float ratio = (max - progress) * 1.0f / max;
		int thumLeft = (width - thumW) / 2;
		int thumTop = (int) (ratio * (height - thumH));

		Drawable trackRed = this.trackRedDrawable;
		int trackRedTop = (int) (ratio * height);

		// Drawn grey, then red, then thumb, so the fill covers the track and the thumb stays on
		// top.
		trackGrey.setBounds(trackGreyLeft, 0, trackGreyRight, height);
		trackGrey.draw(canvas);
		trackRed.setBounds(trackGreyLeft, trackRedTop, trackGreyRight, height);
		trackRed.draw(canvas);
		thum.setBounds(thumLeft, thumTop, thumLeft + thumW, thumTop + thumH);
		thum.draw(canvas);

	}

	public final int getProgress() {
		return progress;
	}

	public final int getMax() {
		return max;
	}

	public final void setOnChangeListener(OnChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public final void setOnReleaseListener(OnReleaseListener releaseListener) {
		this.releaseListener = releaseListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Stores the flag that onTouchEvent checks; super.setEnabled is not called.
		this.enabled = enabled;
	}

	public interface OnReleaseListener {
		void onRelease();
	}

	public interface OnChangeListener {
		void onChange(VerticalSeekBar vertialSeekBar);
	}
}
