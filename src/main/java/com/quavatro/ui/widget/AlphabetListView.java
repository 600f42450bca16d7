package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavatro.ui.widget.indexer.SectionIndexAdapter;

/**
 * AlphabetListView for display A-Z indexer list
 *
 */
public class AlphabetListView extends ListView {

	/**
	 * Only set through setAdapter, so it always holds a SectionIndexAdapter or null.
	 */
	private SectionIndexAdapter<Object> adapter;
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public AlphabetListView(Context context) {
		super(context);
		
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draw the listview items
		super.dispatchDraw(canvas);
		// The header is drawn after the rows so it sits on top of them, and only while
		// updateHeader has marked it visible.
		if (headerVisible && headerView != null) {
			// draw the header view
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// measure the header view
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// The header is reset to the top-left corner on every layout, then updateHeader may
			// shift it for the current first row.
			headerView.layout(0, 0, headerWidth, headerHeight);
			// update the header view
			updateHeader(this.getFirstVisiblePosition());
		}
	}

	/**
	 * update the headerview on scrolling
	 *
	 * @param listPosition
	 *            position of top item
	 */
	public final void updateHeader(int listPosition) {
		// if no adapter, ignore
		if (headerView == null || adapter == null || !(adapter instanceof SectionIndexAdapter)) {
			return;
		}

		// 0 hides the header, 1 pins it at the top, 2 lets the first row's bottom push it upward.
		switch (adapter.getHeaderType(listPosition)) {

			case 0:
				// no header view should be present
				headerVisible = false;
				break;

			case 1:
				// headerview should always be present
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
				// bind section text for the header
				adapter.bindSectionText(headerView, listPosition);
				// make the view visible
				headerVisible = true;
				break;

			case 2:
				View firstView = this.getChildAt(0);
				if (firstView != null) {
					int bottom = firstView.getBottom();
					int titleHeight = headerView.getHeight();
					int y;
					// Example: first child bottom 30, header height 48 gives y = -18, so the
					// header slides 18 px up; once bottom >= 48, it sits at 0.
					if (bottom < titleHeight) {
						y = (bottom - titleHeight);
					}
					else {
						y = 0;
					}
					// bind section text for the header
					adapter.bindSectionText(headerView, listPosition);
					// layout headerview to present at appropriate position
					if (headerView.getTop() != y) {
						headerView.layout(0, y, headerWidth, headerHeight + y);
					}
					// make the view visible
					headerVisible = true;
				}
				break;
		}
	}

	/**
	 * sets the view to be presented as header on top of list view
	 *
	 * @param view custom view for headerview
	 */
	public final void setHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// Fading edge is turned off whenever a header is set; passing null leaves it
			// unchanged.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type is ignored entirely and super.setAdapter is not called, so the
		// list keeps its previous adapter.
		if (adapter instanceof SectionIndexAdapter) {
			this.adapter = (SectionIndexAdapter<Object>)adapter;
			super.setAdapter(adapter);
		}
	}
}
