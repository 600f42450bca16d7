/*
 * Hosts two full-size panes side by side and slides between them by scrolling this view
 * horizontally. The inflated back pane sits at x 0 to width and the content pane at width to twice
 * width, so scroll x 0 shows the back pane and scroll x equal to the width shows the content.
 * onInterceptTouchEvent claims mostly horizontal drags that start on the content pane.
 * onTouchEvent then drags with scrollBy and, on release, picks a screen for snapToScreen, whose
 * Scroller computeScroll steps each frame. Every position passes through onScrollChanged, which
 * dims the back pane and fires the one-time open and close listeners.
 */
package com.quavatro.core.nav;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;

public class SwipeLayout extends ViewGroup {

	public interface SwipeLayoutCloseListener {
		void onClosed();
	}

	public interface SwipeLayoutOpenListener {
		void onOpened();
	}

	public interface SwipeLayoutScrollListener {
		void onScroll(int x, int y);
	}

	public boolean enabled = true;

	ViewGroup contentPane;
	View backPane;

	Scroller scroller;
	float density;
	/**
	 * One-shot flags: onScrollChanged sets each to true the first time its condition holds and
	 * nothing in this class clears them, so each listener fires at most once per instance.
	 */
	boolean opened = false;
	boolean closed = false;
	/**
	 * While true, onScrollChanged skips close detection; open() sets it and the first leftward
	 * scroll clears it.
	 */
	boolean settling;
	SwipeLayoutOpenListener openListener;
	SwipeLayoutCloseListener closeListener;
	private SwipeLayoutScrollListener scrollListener;
	private boolean intercepting;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	/**
	 * Last known scroll x in pixels; snaps start from it and drags clamp against it, so it is
	 * refreshed after every scroll by computeScroll, the end of onTouchEvent and open(false).
	 */
	private int scrollOffset = 0;
	/**
	 * Display width in pixels, used whenever getWidth() is still 0 and as the fully open position
	 * in open(false) and onScrollChanged.
	 */
	int screenWidth;
	/**
	 * Screen last snapped to: 0 for the back pane, 1 for the content pane.
	 */
	protected int currentScreen = 0;
	private int flingReset = 0;
	private int touchSlop = 0;

	public SwipeLayout(Context context) {
		super(context);
		initViews();
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		backPane = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_left, null);

		density = this.getResources().getDisplayMetrics().density;
		contentPane = new LinearLayout(getContext());
		contentPane.setBackgroundResource(R.color.theme_main);
		// Order matters: the content pane is the last child, which onTouchEvent reads as the
		// rightmost view for its scroll limit, and dispatchDraw draws the back pane first.
		this.addView(backPane);
		this.addView(contentPane);

		scroller = new Scroller(getContext());
		// Minimum finger travel in pixels before a move counts as a drag.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		backPane.layout(0, 0, w, h);
		// The content pane is placed one full width to the right of the back pane, so scrolling
		// from 0 to w switches between them.
		contentPane.layout(w, 0, w + w, h);
	}

	/**
	 * open slide view
	 * 
	 * @param animate
	 */
	public final void open(boolean animate) {
		// The animated path starts only when no snap is running, so a call during an animation is
		// ignored; the direct path jumps to the display width and sets scrollOffset itself, since
		// no computeScroll step runs to do it.
		if (animate) {
			if (this.scroller.isFinished()) {
				settling = true;
				this.enableDrawingCache();
				this.snapToScreen(1);
			}
		} else {
			settling = true;
			this.scrollTo(screenWidth, 0);
			this.scrollOffset = screenWidth;
		}
	}

	/**
	 * close slide view
	 */
	public final void close() {
		// Ignored while a snap is still animating; otherwise animates from scrollOffset back to x
		// 0.
		if (this.scroller.isFinished()) {
			this.enableDrawingCache();
			this.snapToScreen(0);
		}
	}

	/**
	 * add scroll listener
	 * 
	 * @param sl
	 */
	public final void setScrollListener(SwipeLayoutScrollListener sl) {
		this.scrollListener = sl;
	}

	@Override
	public void scrollTo(int x, int y) {
		// View.scrollBy also routes through scrollTo, so the listener sees every drag step and
		// every animation frame.
		super.scrollTo(x, y);
		DLOG.a();
		if (scrollListener != null)
			this.scrollListener.onScroll(x, y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			final int count = getChildCount();
			// Each child is measured with this view's own specs, so both panes take the full size
			// the parent offers.
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			}
		} catch (Throwable e) {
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
				// Keeps scrollOffset in step with the animation, so a drag or snap begun midway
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
		// A close needs all of the following: no settling, a leftward move (oldl > l), an x within
		// 3 dp of 0 (3 * density, e.g. 9 px at density 3), an old position of 0 or scrollOffset
		// also within 3 dp, and no earlier close.
		if (!settling && l <= 3 * density && (oldl == 0 || scrollOffset <= 3 * density) && oldl > l && !closed) {
			// Set before scrollTo(0, 0) so the nested onScrollChanged that call triggers does not
			// fire the listener again.
			closed = true;
			this.scroller.abortAnimation();
			this.scrollTo(0, 0);
			if (closeListener != null)
				closeListener.onClosed();
		}
		if (l < oldl) {
			settling = false;
		}
		// computeScroll sets scrollOffset before scrollTo, so an animated snap landing exactly on
		// the width meets this; a drag updates scrollOffset only after scrollBy.
		if (!opened && l > oldl && l == screenWidth && scrollOffset == l) {
			opened = true;
			if (openListener != null)
				openListener.onOpened();
		}
		float p = l * 1.0F / screenWidth;
		// Alpha is the scroll fraction times 150: x 540 of 1080 gives 75, fully open gives 150.
		backPane.setBackgroundColor(Color.argb((int) (p * 150), 0, 0, 0));

		invalidate();
	}

	/**
	 * @param activity
	 *            收滑边的Activity实例.
	 */
	public final void attachToActivity(Activity activity) {
		// Reads the theme's windowBackground resource id, 0 if unset, so the moved content keeps
		// the window background once it is drawn inside this layout.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor must already have a ViewGroup at index 0, or the cast or setBackgroundResource
		// fails.
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decorChild.setBackgroundResource(background);
		// Removing first is required, since adding a view that still has a parent throws
		// IllegalStateException.
		decor.removeView(decorChild);
		contentPane.addView(decorChild);
		decor.addView(this);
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
			Context context = this.getContext();
			if (context != null && context instanceof BaseActivity) {
				BaseActivity act = (BaseActivity) context;
				// While the activity's navigator reports more than one view, swiping is left to
				// default ViewGroup handling.
				if (act.getNavigator() != null && act.getNavigator().getViewCount() > 1) {
					return super.onInterceptTouchEvent(ev);
				}
			}

			if (!enabled) {
				return false;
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
				// Claimed once horizontal travel passes the slop, exceeds 1.7 times the vertical
				// travel, and the finger is on the content pane; e.g. slop 24 with dx 40 and dy 20
				// qualifies, since 40 > 34.
				if (dx > touchSlop && dx > dy * 1.7F && isTouchInContent(ev)) {
					this.intercepting = true;
					if (context != null && context instanceof DMSwipeBackActivity) {
						((DMSwipeBackActivity) context).enterTranslucent();
					}
					// The claimed move itself is not delivered to onTouchEvent, so resetting downX
					// makes the first drag step measure from here.
					this.downX = x;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return this.intercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Context context = this.getContext();
		if (context != null && context instanceof BaseActivity) {
			BaseActivity act = (BaseActivity) context;
			if (act.getNavigator() != null && act.getNavigator().getViewCount() > 1) {
				return super.onTouchEvent(ev);
			}
		}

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
				// A down during a running snap, or outside the content pane, is consumed without
				// starting a drag.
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
				// computeCurrentVelocity(1000) gives pixels per second: positive means the finger
				// moved right, toward screen 0, and 600 is the fling threshold each way.
				velocityTracker.computeCurrentVelocity(1000);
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
						screenWidth = SwipeLayout.this.screenWidth;
					// Integer division picks the screen: width 1080 with scrollOffset 900 gives
					// 270 / 180 = 1 (open), while 800 gives 270 / 280 = 0 (close); with nothing
					// left to scroll no snap starts.
					int denominator = screenWidth - scrollOffset;
					if (denominator != 0) {
						this.snapToScreen(screenWidth / 4 / denominator);
					}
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
					// Positive deltaX means the finger moved left, which scrolls right toward the
					// content pane; the down point then advances, so each move applies only its
					// own step.
					int deltaX = (int) (downX - x);
					int deltaY = (int) (downY - y);

					this.downX = x;
					this.downY = y;

					// A mostly vertical step, where the horizontal part is under 1.5 times the
					// vertical, is dropped without scrolling.
					if (Math.abs(deltaX) < Math.abs(deltaY) * 1.5F) {
						return false;
					}
					if (deltaX < 0) {
						if (scrollOffset > 0) {
							// Keeps the scroll from going below x 0: scrollOffset 100 with deltaX
							// -150 scrolls by -100.
							deltaX = Math.max(-scrollOffset, deltaX);
							scrollBy(deltaX, 0);
						}
					} else if (deltaX > 0) {
						View rightView = getChildAt(getChildCount() - 1);
						// With the content pane as the last child, its right edge is twice the
						// width, so this is width minus scrollOffset: the distance left before
						// fully open.
						int availableToScroll = rightView.getRight() - scrollOffset - getWidth();

						if (availableToScroll > 0) {
							deltaX = Math.min(availableToScroll, deltaX);
							scrollBy(deltaX, 0);
						}
					}
				}
				break;
			}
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
		// Screens above 1 are clamped to 1, since the panes give only the positions 0 and width.
		whichScreen = Math.min(1, whichScreen);
		this.currentScreen = whichScreen;
		int screenWidth = getWidth();

		if (screenWidth == 0) {
			screenWidth = SwipeLayout.this.screenWidth;
		}

		int newX = (screenWidth * whichScreen);
		int delta = newX - scrollOffset;

		// Two milliseconds per density-independent pixel: 540 px at density 3 takes 360 ms.
		int duration = (int) (2.0f * Math.abs(delta) / this.density);

		// The Scroller only computes positions; postInvalidate leads to computeScroll, which
		// applies them frame by frame.
		this.scroller.startScroll(scrollOffset, 0, delta, 0, Math.max(duration, -1));
		this.postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * @param closeListener
	 *            the closeListener to set
	 */
	public final void setCloseListener(SwipeLayoutCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Compares raw screen coordinates with the content pane's size placed at its on-screen
	 * position; at scroll 0 the pane lies beyond this view's right edge, so touches on the back
	 * pane do not count.
	 */
	private boolean isTouchInContent(MotionEvent ev) {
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
		// Visible children are drawn in order, back pane first; an exception from one child is
		// printed and the rest still draw.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				try {
					drawChild(canvas, child, drawingTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
