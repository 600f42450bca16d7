/*
 * Gallery that advances itself one item every 5 s while it has items, is attached and is not
 * paused. A Timer thread calls scrollToNext(), which posts a delayed message to a shared Handler;
 * the Handler then sends a right D-pad key. Touch, fling and window attach/detach pause, restart
 * or stop this cycle. The touch code also decides when the parent may intercept, so horizontal
 * drags stay in the gallery and vertical drags go to the parent.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.quavatro.infrastructure.log.DLOG;

import java.util.Timer;
import java.util.TimerTask;

public class DMGallery extends Gallery {
	private final String classTag = "DMGallery";
	private float lastX, lastY;
	private boolean autoScroll = true;
	private boolean layoutPending = true;
	private boolean paused = false; // 是否暂停自动滚动
	private Timer timer = null;
	private boolean timerStopped = false; // 离开窗口时停掉的定时器，回到窗口时重启

	/**
	 * Static and built with no looper argument, so it runs on the thread that first loads the
	 * class. Each message carries the gallery in msg.obj.
	 */
	private static Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DMGallery gallery = (DMGallery) msg.obj;
			gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		};
	};

	public DMGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUnselectedAlpha(1.0f);

		setAnimationCacheEnabled(false);
		setDrawingCacheEnabled(false);
		setChildrenDrawingCacheEnabled(false);
		setAlwaysDrawnWithCacheEnabled(false);

		setFadingEdgeLength(0);
		setHorizontalFadingEdgeEnabled(false);
        setStaticTransformationsEnabled(false);
		setSoundEffectsEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keep the parent out from the start of the gesture; ACTION_MOVE may hand control
				// back.
				getParent().requestDisallowInterceptTouchEvent(true);
				autoScroll = true;
				lastX = x;
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				String parentInfo = "" + getParent();
				DLOG.log();
				// autoScroll is set true on every ACTION_DOWN and nothing clears it, so this check
				// runs on every move.
				if (autoScroll) {
					int xRange = (int) Math.abs(x - lastX);
					int yRange = (int) Math.abs(y - lastY);
					if (xRange > yRange) { // 横向滑动
						// At the left edge, a rightward step over 5 px goes to the parent. Equal x
						// and y deltas change nothing.
						if (getScrollX() <= 0 && x - lastX > 5) {
							getParent().requestDisallowInterceptTouchEvent(false);
						}else {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					}else if (yRange > xRange) { // 纵向滑动
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
		}
		// Updated on every event, so the ranges are per-event deltas, not totals since
		// ACTION_DOWN.
		lastX = x;
		lastY = y;
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		return false;
	}

	public final void scrollToNext() {
		int offset = getListOffset();
		float genuineDensity = getResources().getDisplayMetrics().density;
		// Skips the step when the gallery's bottom is within 5 dp of the nearest ListView's top or
		// above it. For example, offset -200 with height 150 gives -50, which is <= 10 at density
		// 2.
		if (getListOffset() + getMeasuredHeight() <= 5.0f * genuineDensity) {
			DLOG.log();
			return;
		}
		// At most one step is pending per gallery; the 200 ms delay also moves the work off the
		// timer thread.
		scrollHandler.removeMessages(0, this);
		Message msg = scrollHandler.obtainMessage(0, this);
		scrollHandler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Sums getTop() from this view up to, but not including, the nearest ListView ancestor, or up
	 * to the root if there is none.
	 */
	private int getListOffset() {
		int result = 0;
		View v = this;

		while (!(v instanceof ListView)) {
			// If the view is null return something useful
			if (v == null) {
				return 0 - getMeasuredHeight();
			}

			// Add the tops together and repeat with all parents.
			result += v.getTop();

			if (v.getParent() instanceof View) {
				v = (View) v.getParent();
			}else {
				break;
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch pauses auto-advance; any action other than down or move resumes it.
				pauseAutoScroll();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				startAutoScroll();
				break;
		}
		// Exceptions from Gallery's touch handling are printed and the event still counts as
		// handled.
		try {
			return super.onTouchEvent(event);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
		scrollHandler.removeMessages(0, this);
		DLOG.log();
		// A fling moves exactly one item and never does Gallery's own fling. A rightward swipe
		// goes back; otherwise, including null events, it goes forward.
		boolean dir = e2 != null && e1 != null && e2.getX() > e1.getX();
		onKeyDown(dir ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			super.onKeyDown(keyCode, event);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Forces the next onLayout() to run even if the bounds are unchanged.
		layoutPending = true;
		super.setAdapter(adapter);
		if (adapter.getCount() > 0) {
			startAutoScroll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timerStopped) {
			timerStopped = false;
			// startAutoScroll() clears paused, so the value before detach is saved and restored.
			boolean wasPaused = paused;
			startAutoScroll();
			paused = wasPaused;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerStopped = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout passes with unchanged bounds are skipped unless the adapter was just replaced.
		if (changed || layoutPending) {
			layoutPending = false;
			super.onLayout(changed, l, t, r, b);
		}
	}

	public final void startAutoScroll() {
		paused = false;
		// One timer per view, first firing after 5 s and then every 5 s; pausing leaves it running
		// and only skips the ticks. Leaving the window stops it until the view is attached again.
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread; while paused, each tick is skipped.
					if (!paused) {
						DMGallery.this.scrollToNext();
					}
				}
			};
			int rate = 5000;
			timer.scheduleAtFixedRate(task, rate, rate);
		}
	}

	public final void pauseAutoScroll() {
		paused = true;
		DLOG.log();
	}
}
