/*
 * A pull-to-refresh list that styles its own refresh header and keeps a pinned flag taken from the
 * adapter's pinned state. setAdapter keeps the adapter only when it implements
 * PinnedSectionAdapter. onLayout reads getPinnedState after each layout pass, but only while
 * pinnedHeader is non-null. dispatchDraw catches drawing exceptions and asks the wrapped adapter
 * to refresh. initRefreshView colors the header and installs listeners that update the hint text,
 * arrow animation and progress bar as the pull state changes, while headerListener is null.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ui.widget.refreshlistview.RefreshableListView;

public class PinnedHeaderListView extends PullToRefreshListView {

	private PinnedSectionAdapter adapter;

	private View pinnedHeader;

	private int headerHeight;

	private int measuredWidth;

	private final String tag = "pinnerheaderlistview";

	private boolean headerPinned = false;

	private HeaderStateListener headerListener;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		if (adapter != null) {
			// Any other adapter still goes to the list but does not clear the field, so an earlier
			// PinnedSectionAdapter stays in use.
			if (adapter instanceof PinnedSectionAdapter) {
				this.adapter = (PinnedSectionAdapter) adapter;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the raw width MeasureSpec, with its mode bits, not a width in pixels.
		measuredWidth = widthMeasureSpec;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// With no pinned header view, layout ends after the normal pass.
		if (pinnedHeader == null) {
			return;
		}
		int firstPosition = getFirstVisiblePosition();

		// A null adapter is logged through DLOG and ends layout.
		if (adapter == null) {
			DLOG.assertError();
			return;
		}

		int headerCount = getHeaderViewsCount();

		if (pinnedHeader == null) {
			int itemIndex = 0;
			int y = 0;
			View nextView = getChildAt(itemIndex);
			if (nextView != null) {
				int bottom = nextView.getBottom();

				int height = nextView.getHeight();
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
				}

				int top = nextView.getTop();
				DLOG.assertError();
			}
		} else {
			// 0: not pinned, 1: pinned, 2: pinned and pushed up by the next section
			switch (adapter.getPinnedState()) {
			case 0:
				headerPinned = false;
				break;
			case 1:
				headerPinned = true;
				break;
			// State 2 counts as pinned only when a first visible child exists. With no children,
			// the flag keeps its previous value.
			case 2:
				int itemIndex = 0;
				int y = 0;
				View nextView = getChildAt(itemIndex);
				if (nextView != null) {
					int bottom = nextView.getBottom();
					int height = pinnedHeader.getHeight();
					if (bottom < height) {
						y = bottom - height;
					}
					headerPinned = true;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// If drawing the children throws, the trace is printed and the real adapter is told its
		// data changed, so the list rebuilds its rows on a later pass and the exception does not
		// propagate.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();

			ListAdapter adapter = getAdapter();
			// ListView wraps the adapter in HeaderViewListAdapter when it has header or footer
			// views, so the wrapped adapter is taken out first. Only a BaseAdapter can be
			// notified.
			if (adapter instanceof HeaderViewListAdapter) {
				ListAdapter wrapAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				if (wrapAdapter instanceof BaseAdapter) {
					((BaseAdapter) wrapAdapter).notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected final void initRefreshView(final Context context) {
		initHeaderView();
		// The alpha byte of 0xff201f25 is ff, so this color is fully opaque.
		this.headerView.setBackgroundColor(0xff201f25);
		setRefreshStateListener(new RefreshableListView.RefreshStateListener() {
			@Override
			public void onPullStateChanged(View refreshHead, boolean canDrag) {
				if (headerListener == null) {
					TextView hintText = (TextView) refreshHead.findViewById(R.id.refresh_text);
					ImageView icon = (ImageView) refreshHead.findViewById(R.id.refresh_icon);

					// canDrag true shows the release hint and rotates the arrow up. Otherwise the
					// pull-down hint shows and the arrow rotates down.
					Animation animation = canDrag ? AnimationUtils.loadAnimation(context, R.anim.rotate_up) : AnimationUtils.loadAnimation(context, R.anim.rotate_down);
					if (canDrag) {
						hintText.setText(R.string.refresh_release);
					} else {
						hintText.setText(R.string.refresh_pull_down);
					}
					icon.startAnimation(animation);
				}
			}

			@Override
			public void onRefreshReset(View refreshHead) {
				if (headerListener == null) {
					TextView hintText = (TextView) refreshHead.findViewById(R.id.refresh_text);
					ImageView icon = (ImageView) refreshHead.findViewById(R.id.refresh_icon);
					ProgressBar progress = (ProgressBar) refreshHead.findViewById(R.id.refresh_loading);
					// Reset brings back the idle header: pull hint and arrow visible, spinner
					// hidden.
					hintText.setText(R.string.refresh_pull_down);
					progress.setVisibility(View.INVISIBLE);
					hintText.setVisibility(View.VISIBLE);
					icon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onRefreshing(View refreshHead) {
				if (headerListener == null) {
					TextView hintText = (TextView) refreshHead.findViewById(R.id.refresh_text);
					ImageView icon = (ImageView) refreshHead.findViewById(R.id.refresh_icon);
					ProgressBar progress = (ProgressBar) refreshHead.findViewById(R.id.refresh_loading);

					progress.setVisibility(View.VISIBLE);
					hintText.setText("loading");
					// A view with a running animation is still drawn while INVISIBLE, so the
					// rotation is cleared before the arrow is hidden.
					icon.clearAnimation();
					icon.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public interface PinnedSectionAdapter {

		/**
		 * onLayout acts on 0, 1 and 2. Any other value leaves headerPinned unchanged.
		 */
		public int getPinnedState();
	}

	public interface HeaderStateListener {
	}
}
