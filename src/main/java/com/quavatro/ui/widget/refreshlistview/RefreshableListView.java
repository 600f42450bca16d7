package com.quavatro.ui.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with one built-in header, the refresh head, hidden above the first row. Dragging the
 * list down from its top pulls the head into view; releasing once the whole head shows starts a
 * refresh (OnRefreshListener.onRefresh), which lasts until stopRefresh. Subclasses build the head
 * in initRefreshView, which the constructor calls, and may follow its states through a
 * RefreshStateListener.
 */
public abstract class RefreshableListView extends ListView {

	/** Head hidden, nothing going on. */
	private static final int STATE_DONE = 0;
	/** Head being pulled into view. */
	private static final int STATE_PULLING = 1;
	/** Refresh running, head fully shown. */
	private static final int STATE_REFRESHING = 2;

	/** Drag distance is divided by this, so the head moves slower than the finger. */
	private static final int PULL_RATIO = 2;

	protected View headerView;

	private int headHeight;

	private int state = STATE_DONE;

	private boolean canDrag = false;

	private boolean tracking = false;

	private float startY;

	private OnRefreshListener refreshListener;

	private RefreshStateListener refreshStateListener;

	public RefreshableListView(Context context) {
		super(context);
		initRefreshView(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRefreshView(context);
	}

	/**
	 * Builds the refresh head: at least initHeaderView().
	 */
	protected abstract void initRefreshView(Context context);

	/**
	 * The view shown as refresh head; it must hold the ids refresh_text, refresh_icon and
	 * refresh_loading when the standard state listeners are used.
	 */
	protected abstract View createHeaderView(Context context);

	/**
	 * Creates the head, measures it, hides it above the list and adds it as the only header.
	 */
	protected final void initHeaderView() {
		headerView = createHeaderView(getContext());
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headerView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		addHeaderView(headerView, null, false);
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public final void setRefreshStateListener(RefreshStateListener listener) {
		this.refreshStateListener = listener;
	}

	/**
	 * Shows the head in its refreshing state. The refresh listener is not called: the caller is
	 * already loading.
	 */
	public final void startRefresh() {
		if (headerView == null) {
			return;
		}
		state = STATE_REFRESHING;
		setHeadPadding(0);
		if (refreshStateListener != null) {
			refreshStateListener.onRefreshing(headerView);
		}
	}

	/**
	 * Ends a refresh: hides the head again and resets its state.
	 */
	public final void stopRefresh() {
		if (headerView == null) {
			return;
		}
		state = STATE_DONE;
		canDrag = false;
		setHeadPadding(-headHeight);
		if (refreshStateListener != null) {
			refreshStateListener.onRefreshReset(headerView);
		}
	}

	private void setHeadPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking && state != STATE_REFRESHING) {
					int distance = (int) ((ev.getY() - startY) / PULL_RATIO);
					if (distance > 0 && getFirstVisiblePosition() == 0) {
						state = STATE_PULLING;
						setHeadPadding(distance - headHeight);
						boolean nowCanDrag = distance >= headHeight;
						if (nowCanDrag != canDrag) {
							canDrag = nowCanDrag;
							if (refreshStateListener != null) {
								refreshStateListener.onPullStateChanged(headerView, canDrag);
							}
						}
						// Keeps the list still while the head follows the finger.
						setSelection(0);
						return true;
					} else if (state == STATE_PULLING) {
						state = STATE_DONE;
						canDrag = false;
						setHeadPadding(-headHeight);
						if (refreshStateListener != null) {
							refreshStateListener.onRefreshReset(headerView);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == STATE_PULLING) {
					if (canDrag && ev.getAction() == MotionEvent.ACTION_UP) {
						startRefresh();
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					} else {
						stopRefresh();
					}
					// The list saw no moves of this pull: as a cancel it takes no tap on a row.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Follows the refresh head through its states.
	 */
	public interface RefreshStateListener {
		/**
		 * While pulling: canDrag tells whether releasing now starts a refresh.
		 */
		void onPullStateChanged(View refreshHead, boolean canDrag);

		/** The head went back to its hidden resting state. */
		void onRefreshReset(View refreshHead);

		/** A refresh started. */
		void onRefreshing(View refreshHead);
	}
}
