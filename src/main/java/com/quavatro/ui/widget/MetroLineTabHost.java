/*
 * Builds a tab strip in code from an array of titles: one row of equal-width TextView tabs, a
 * one-pixel divider and a two-pixel indicator bar, all stacked at the top of this RelativeLayout.
 * setTabs must first be given a non-empty array, because scrollIndicator divides by the title
 * count. Once the indicator exists, scrollTo and scrollBy are sent to it, so paging offsets slide
 * only the bar. Clicking a tab reports its index, taken from its view id, to the
 * OnCheckStateListener.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

public class MetroLineTabHost extends RelativeLayout implements View.OnClickListener {

	private LinearLayout indicatorLayout;

	private String[] tabTitles;

	private OnCheckStateListener tabListener;

	public MetroLineTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setTabs(String[] tabTitles) {
		// Clearing first makes a repeated call rebuild the tabs instead of adding more. A null or
		// empty array leaves the host with no children.
		removeAllViews();

		this.tabTitles = tabTitles;
		if (this.tabTitles == null || this.tabTitles.length <= 0) {
			return;
		}

		LinearLayout tabLayout = new LinearLayout(getContext());
		for (int i = 0; i < this.tabTitles.length; i++) {
			tabLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView tab = new TextView(getContext());
			// The view id is the tab index 0..n-1, which onClick passes on, and which selectTab
			// compares against.
			tab.setId(i);
			tab.setClickable(true);
			tab.setOnClickListener(this);
			tab.setGravity(Gravity.CENTER);
			tab.setText(this.tabTitles[i]);
			tab.setClickable(true);
			ColorStateList colors = getResources().getColorStateList(R.color.txt_choosetrack_btn_reverse);
			tab.setTextColor(colors);
			// Only the first tab starts selected.
			if (i == 0) {
				tab.setSelected(true);
			}
			// Weight 1 on every tab splits the row equally.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		}
		addView(tabLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams divider_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		// -1 is RelativeLayout.TRUE, so this rule aligns the divider with the parent's top.
		divider_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		addView(LayoutInflater.from(getContext()).inflate(R.layout.list_divider, null), divider_params);

		indicatorLayout = new LinearLayout(getContext());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

		View indicator = new View(getContext());
		indicator.setBackgroundResource(R.color.theme_main_2);
		// The bar width is the display width divided by the tab count, not this view's width. For
		// example, 1080 px with 3 tabs gives a 360 px bar.
		LinearLayout.LayoutParams indicator_params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / tabTitles.length, 2);
		indicatorLayout.addView(indicator, indicator_params);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		// Added last, so the indicator draws over the tabs and the divider.
		addView(indicatorLayout, params);
	}

	public final void scrollIndicator(int position, float x) {
		// The width per tab is an integer division, then multiplied by the float offset. It is
		// negated because scrolling content by -d moves it right by d. Example: 1080 px, 3 tabs,
		// position 1, x 0.5 gives 360 * 1.5 = 540, so scrollTo(-540) puts the bar halfway between
		// tabs 1 and 2.
		scrollTo(-(int) (getResources().getDisplayMetrics().widthPixels / tabTitles.length
				* (position + x)), 0);
		DLOG.assertError();
		// An offset of exactly 0 means paging has settled on a page, so the tab styling is updated
		// then.
		if (x == 0) selectTab(position);
	}

	public final void selectTab(int position) {
		int count = getChildCount();

		DLOG.assertError();
		if (count != 0) {
			// Child 0 is the tab row that setTabs adds first. The instanceof checks make this do
			// nothing before setTabs builds it.
			View containter = getChildAt(0);
			if (containter instanceof LinearLayout) {
				int tabCount = ((LinearLayout) containter).getChildCount();
				for (int i = 0; i < tabCount; i++) {
					View tab = ((LinearLayout) containter).getChildAt(i);
					if (tab instanceof TextView) {
						boolean selected = position == i;
						DLOG.assertError();
						((TextView) tab).setSelected(selected);
						// The selected tab gets the cell background and every other tab the
						// unselected one, so one call restyles the whole row.
						if (selected) {
							((TextView) tab)
									.setBackgroundResource(R.color.global_cell_background);
						} else {
							((TextView) tab)
									.setBackgroundResource(R.color.global_tab_unselected);
						}
					}
				}
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// After setTabs, scrolling this host moves only the indicator bar and the tabs stay put.
		// Before that, the normal view scroll applies.
		if (indicatorLayout != null) indicatorLayout.scrollTo(x, y);
		else super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y) {
		if (indicatorLayout != null) indicatorLayout.scrollBy(x, y);
		else super.scrollBy(x, y);
	}

	@Override
	public void onClick(View v) {
		// Only reports the index with checked=true. The visual selection changes only through
		// selectTab or scrollIndicator.
		if (tabListener != null) tabListener.onCheckStateChanged(v.getId(), true);
	}

	public final void setTabListener(OnCheckStateListener tabListener) {
		this.tabListener = tabListener;
	}
}
