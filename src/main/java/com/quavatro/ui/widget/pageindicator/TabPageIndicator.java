/*
 * Draws a horizontally scrolling row of tabs kept in a TabStrip. Selecting a tab marks only that
 * child as selected and posts a runnable that smooth-scrolls the tab to the center. onMeasure sets
 * a per-tab width cap before the children are measured, and IndicatorTab reads it through owner.
 * The queued scroll is posted again on attach and removed on detach.
 */
package com.quavatro.ui.widget.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TabPageIndicator extends HorizontalScrollView {
	private final TabStrip        tabStrip;
	private TabSelectListener     tabSelectListener;
	private int                   selectedIndex;
	/**
	 * Holds at most one queued centering scroll and is null when none is waiting.
	 */
	Runnable                      pendingScroll;
	/**
	 * A value of -1 means the tabs have no width cap.
	 */
	private int                   tabMaxWidth;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View target) {
			// Clicks do nothing while the view is disabled or when the tab is already selected.
			// The cast assumes every view clicked here is an IndicatorTab.
			if (isEnabled()) {
				final int index = ((IndicatorTab) target).getIndex();
				if (selectedIndex != index) {
					setCurrentItem(index);
				}
			}
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// The viewport is filled only when the width is exact, so that tabs stretch across the
		// whole width.
		setFillViewport(widthMode == MeasureSpec.EXACTLY);

		final int childCount = tabStrip.getChildCount();
		if ((childCount > 1)
				&& (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			// For example, at an exact 1000px width, 4 tabs are capped at 400 and 2 tabs at 500. A
			// single tab, or an UNSPECIFIED width, gets -1.
			if (childCount > 2) {
				tabMaxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				tabMaxWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			tabMaxWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		// The centering offset depends on getWidth, so a change in width re-centers the selected
		// tab.
		if (widthMode == MeasureSpec.EXACTLY && oldWidth != newWidth) {
			setCurrentItem(selectedIndex);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posts again a scroll that was queued before the view was attached.
		if (pendingScroll != null) {
			post(pendingScroll);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (pendingScroll != null) {
			removeCallbacks(pendingScroll);
		}
	}

	/**
	 * No bounds check is made. An index out of range is still stored, but then no tab is selected
	 * and no scroll is queued.
	 */
	public final void setCurrentItem(int index) {
		selectedIndex = index;
		final int tabCount = tabStrip.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabStrip.getChildAt(i);
			final boolean isSelected = (i == index);
			child.setSelected(isSelected);
			if (isSelected) {
				final View targetView = tabStrip.getChildAt(index);
				// Cancels any earlier queued scroll, so only the most recent selection scrolls.
				if (pendingScroll != null) {
					removeCallbacks(pendingScroll);
				}
				// Centers the selected tab horizontally
				pendingScroll = new Runnable() {
					public final void run() {
						// For example, a tab whose left edge is at 600 and is 200 wide, in a 500px
						// view, gives 600 - 150 = 450.
						final int scrollX = targetView.getLeft()
								- (getWidth() - targetView.getWidth()) / 2;
						smoothScrollTo(scrollX, 0);
						pendingScroll = null;
					}
				};
				// The scroll is posted rather than run now, so it runs after layout has placed
				// targetView.
				post(pendingScroll);
			}
		}
	}

	private final class IndicatorTab extends RelativeLayout {
		private ImageView    indicatorView;
		private int          index;
		TabPageIndicator     owner;

		protected IndicatorTab(Context context) {
			super(context);
		}

		@Override
		public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The tab is measured normally first, then measured again at exactly the cap if it
			// came out wider. owner must be set before measuring.
			if (owner.tabMaxWidth > 0 && getMeasuredWidth() > owner.tabMaxWidth) {
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(owner.tabMaxWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		@Override
		protected final void onLayout(boolean changed, int left, int top,
				int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);

		}

		@Override
		public final void setSelected(boolean selected) {
			super.setSelected(selected);
			// GONE hides the indicator on unselected tabs without keeping its space.
			indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
		}

		public final int getIndex() {
			return index;
		}
	}

	public interface TabSelectListener {
	}
}
