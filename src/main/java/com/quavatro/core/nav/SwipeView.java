/*
 * Gives the same two-pane horizontal slide as a FrameLayout, with the back pane at x 0 and the
 * content pane one width to the right. Touch drags it, a Scroller stepped by computeScroll snaps
 * it, and onScrollChanged dims the back pane and fires one-time open and close events. Closing
 * goes through checkScrollEnd, which starts a snap to x 0 and, via SwipeViewScrollHandler, checks
 * again after 200 ms. It repeats until a check finds an animation running or onScrollChanged
 * detects the close, then calls the scroll-end listener once and drops it. The handler holds the
 * view weakly, is released on detach and is recreated on attach.
 */
package com.quavatro.core.nav;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;

import java.lang.ref.WeakReference;

public class SwipeView extends FrameLayout {

	public interface SwipeViewScrollEndListener {
		void onScrollEnd();
	}

	public interface SwipeViewOpenListener {
		void onOpened();
	}

	/**
	 * When false, as set by disableTouch, interception and touch handling fall back to
	 * FrameLayout's defaults.
	 */
	public boolean enabled = true;

	ViewGroup contentPane;
	View backPane;

	Scroller scroller;
	float density;
	boolean opened = false;
	boolean closed = false;
	boolean settling;
	SwipeViewOpenListener openListener;
	/**
	 * One-shot: nulled as soon as it fires from checkScrollEnd or onScrollChanged.
	 */
	SwipeViewScrollEndListener scrollEndListener;
	private boolean intercepting;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private int scrollOffset = 0;
	int screenWidth;
	protected int currentScreen = 0;
	private int flingReset = 0;
	private int touchSlop = 0;
	/**
	 * Delivers the delayed rechecks posted by checkScrollEnd; null between detach and the next
	 * attach.
	 */
	private SwipeViewScrollHandler scrollHandler;

	public SwipeView(Context context) {
		super(context);
		DLOG.a();
		initViews();
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public final void disableTouch() {
		this.enabled = false;
	}

	private void initViews() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		backPane = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_left, null);

		density = this.getResources().getDisplayMetrics().density;
		contentPane = new FrameLayout(getContext());
		this.addView(backPane);
		this.addView(contentPane);

		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		scrollHandler = new SwipeViewScrollHandler(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			int w = r - l;
			int h = b - t;
			backPane.layout(0, 0, w, h);
			// Scroll x 0 shows the back pane and x equal to w shows the content pane.
			contentPane.layout(w, 0, w + w, h);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void openImmediately() {
		// Jumps with no animation; settling keeps close detection off until the first leftward
		// scroll, and scrollOffset is set by hand since no computeScroll step runs.
		settling = true;
		this.scrollTo(screenWidth, 0);
		this.scrollOffset = screenWidth;
	}

	/**
	 * close slide view
	 */
	public final void checkScrollEnd() {
		if (this.scroller.isFinished()) {
			// When idle, a recheck is posted for 200 ms later and a snap to x 0 starts; the
			// recheck lands in this method again.
			scrollHandler.sendEmptyMessageDelayed(0, 200);
			this.enableDrawingCache();
			this.snapToScreen(0);
		} else {
			// Reached while an animation runs: the listener fires once, pending rechecks are
			// dropped, and the field is nulled so it cannot fire twice.
			DLOG.c();
			if (scrollEndListener != null) {
				scrollHandler.removeMessages(0);
				scrollEndListener.onScrollEnd();
				scrollEndListener = null;
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				// Each child gets this view's own specs, so both panes take the full offered size.
				getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void computeScroll() {
		if (!this.scroller.isFinished()) {
			if (this.scroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = this.scroller.getCurrX();
				int y = this.scroller.getCurrY();
				// Keeps scrollOffset matched to the animation, so a drag or snap begun midway
				// starts from the shown position.
				this.scrollOffset = x;

				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}

				// Keep on drawing until the animation has finished.
				postInvalidate();
			} else {
				this.disableDrawingCache();
				// Done. Stop animating.
			}
		} else {
			this.disableDrawingCache();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!settling && l <= 3 * density && (oldl == 0 || scrollOffset <= 3 * density) && oldl > l && !closed) {
			// A close needs no settling, a leftward move, and an x within 3 dp of 0; it fires only
			// once, and closed is set before scrollTo(0, 0) so the nested onScrollChanged does not
			// repeat it.
			closed = true;
			this.scroller.abortAnimation();
			this.scrollTo(0, 0);
			if (scrollEndListener != null) {
				// Cancels the pending recheck, so checkScrollEnd does not run again after the
				// listener has fired.
				scrollHandler.removeMessages(0);
				scrollEndListener.onScrollEnd();
				scrollEndListener = null;
			}
		}
		if (l < oldl) {
			settling = false;
		}
		// Only an animated snap satisfies scrollOffset == l, because computeScroll sets
		// scrollOffset before scrolling.
		if (!opened && l > oldl && l == screenWidth && scrollOffset == l) {
			opened = true;
			if (openListener != null)
				openListener.onOpened();
		}
		float p = l * 1.0F / screenWidth;
		// Alpha is the scroll fraction times 150: x 540 of 1080 gives 75.
		backPane.setBackgroundColor(Color.argb((int) (p * 150), 0, 0, 0));

		invalidate();
	}

	private void enableDrawingCache() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setDrawingCacheEnabled(true);
		}
	}

	private void disableDrawingCache() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setDrawingCacheEnabled(false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (!enabled) {
				return super.onInterceptTouchEvent(ev);
			}
			int action = ev.getAction();
			float x = ev.getX();
			float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.downX = x;
				this.downY = y;

				this.intercepting = false;
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(x - downX);
				float dy = Math.abs(y - downY);
				// Claimed once horizontal travel passes the slop, is over 1.7 times the vertical
				// travel, and starts on the content pane.
				if (dx > touchSlop && dx > dy * 1.7F && isTouchInContent(ev)) {
					this.intercepting = true;
					// The claimed move is not delivered to onTouchEvent, so the drag measures from
					// here.
					this.downX = x;
				}
				break;
			}
		} catch (Exception e) {
			// A failure is printed, and the current intercepting value is still returned.
			e.printStackTrace();
		}

		return this.intercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled) {
			return super.onTouchEvent(ev);
		}
		try {
			if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
			}

			this.velocityTracker.addMovement(ev);

			int action = ev.getAction();
			float x = ev.getX();
			float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A down during a snap or outside the content pane is consumed without starting a
				// drag.
				if (!this.scroller.isFinished()) {
					return true;
				}
				if (!isTouchInContent(ev)) {
					return true;
				}
				this.downX = x;
				this.downY = y;
				this.intercepting = true;
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				// Pixels per second: positive is a rightward finger toward screen 0, and 600 is
				// the threshold each way.
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > 600 && currentScreen > 0) {
					// Fling hard enough to move left
					this.snapToScreen(currentScreen - 1);
				} else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
					// Fling hard enough to move right
					this.snapToScreen(currentScreen + 1);
				} else {
					// Snap open once no more than a quarter of the width is left to scroll
					int screenWidth = getWidth();
					if (screenWidth == 0)
						screenWidth = SwipeView.this.screenWidth;
					int denominator = screenWidth - scrollOffset;
					// A zero gap becomes 1, so fully open gives 1080 / 4 = 270, which snapToScreen
					// clamps to 1 (stay open); scrollOffset 800 gives 270 / 280 = 0 (close).
					if (denominator == 0) {
						denominator = 1;
					}
					this.snapToScreen(screenWidth / 4 / denominator);
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				this.disableDrawingCache();
				flingReset = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.intercepting) {
					this.enableDrawingCache();
					// Positive deltaX is a leftward finger, which scrolls toward the content pane;
					// the down point advances so each move applies only its own step.
					int deltaX = (int) (downX - x);
					int deltaY = (int) (downY - y);

					this.downX = x;
					this.downY = y;

					if (Math.abs(deltaX) < Math.abs(deltaY) * 1.5F) {
						return false;
					}
					if (deltaX < 0) {
						if (scrollOffset > 0) {
							// Keeps the scroll from going below x 0: offset 100 with deltaX -150
							// scrolls by -100.
							deltaX = Math.max(-scrollOffset, deltaX);
							scrollBy(deltaX, 0);
						}
					} else if (deltaX > 0) {
						View rightView = getChildAt(getChildCount() - 1);
						// The content pane's right edge is twice the width, so this is the
						// distance left before fully open.
						int availableToScroll = rightView.getRight() - scrollOffset - getWidth();

						if (availableToScroll > 0) {
							deltaX = Math.min(availableToScroll, deltaX);
							scrollBy(deltaX, 0);
						}
					}
				}
				break;
			}
			// Synced after any scrollBy, so later clamps and snaps start from the shown position.
			scrollOffset = this.getScrollX();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Snap to a specific screen, animating automatically for a duration
	 * proportional to the distance left to scroll.
	 * 
	 * @param whichScreen
	 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.min(1, whichScreen);
		DLOG.a();
		this.currentScreen = whichScreen;
		int screenWidth = getWidth();

		if (screenWidth == 0) {
			screenWidth = SwipeView.this.screenWidth;
		}

		int newX = (screenWidth * whichScreen);
		int delta = newX - scrollOffset;

		// Two milliseconds per density-independent pixel: 540 px at density 3 takes 360 ms.
		int duration = (int) (2.0f * Math.abs(delta) / this.density);

		this.scroller.startScroll(scrollOffset, 0, delta, 0, Math.max(duration, -1));
		this.postInvalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow nulls the handler, so it is rebuilt here for a view that is
		// attached again.
		if (scrollHandler == null) {
			scrollHandler = new SwipeViewScrollHandler(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After release, any message still queued finds viewRef null in handleMessage and does
		// nothing.
		scrollHandler.release();
		scrollHandler = null;
	}

	/**
	 * @param scrollEndListener
	 *            the scrollEndListener to set
	 */
	public final void setScrollEndListener(SwipeViewScrollEndListener scrollEndListener) {
		this.scrollEndListener = scrollEndListener;
	}

	private boolean isTouchInContent(MotionEvent ev) {
		// Raw screen coordinates are tested against the content pane's size placed at its
		// on-screen position.
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		Rect bound = new Rect();
		int[] location = new int[2];
		contentPane.getLocationOnScreen(location);
		// 在视图中获取可显示的矩形
		contentPane.getDrawingRect(bound);
		bound.offsetTo(location[0], location[1]);
		return bound.contains(x, y);
	}

	/**
	 * @return the contentPane
	 */
	public final ViewGroup getContentPane() {
		return contentPane;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final long drawingTime = getDrawingTime();

		final int count = getChildCount();
		// Visible children are drawn in order; a throw from one child is printed and the rest
		// still draw.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				try {
					drawChild(canvas, child, drawingTime);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bound to the looper of the thread that creates it; the view is held only through a
	 * WeakReference, so queued messages do not keep it alive.
	 */
	public static final class SwipeViewScrollHandler extends Handler {
		WeakReference<SwipeView> viewRef;

		public SwipeViewScrollHandler(SwipeView act) {
			viewRef = new WeakReference<SwipeView>(act);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (viewRef != null && viewRef.get() != null) {
				viewRef.get().checkScrollEnd();
			}
		}

		public final void release() {
			// Clears and nulls the reference, so release must be called at most once per handler.
			viewRef.clear();
			viewRef = null;
		}
	}
}
