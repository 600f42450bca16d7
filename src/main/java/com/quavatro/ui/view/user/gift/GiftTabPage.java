/*
 * A swipeable tab screen with three gift pages for one user: contributors, history and the gift
 * collection. Each child page is given the user id this page itself received. onInit wires the
 * back button, the tab host, the page indicator and the pager, and enter builds the pager adapter.
 * The tab host and the pager follow each other through two listeners: a selected page checks its
 * tab and moves the indicator, and a checked tab moves the pager. When a swipe settles, the
 * adapter is told which page is current.
 */
package com.quavatro.ui.view.user.gift;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.widget.ColorStyleTabHost;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.TabPageIndicator;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;

public class GiftTabPage extends SwipeNavPage implements ViewPager.OnPageChangeListener,
		View.OnClickListener, OnCheckStateListener {

	private DMViewPager viewPager;

	private TabPageIndicator pageIndicator;

	private ColorStyleTabHost tabHost;

	/**
	 * Stays null until the first enter, so the listeners that read it must allow for null.
	 */
	private NavPagerAdapter pagerAdapter;
	
	private ImageButton backButton;
	
	private TextView titleView;

	private View bottomLine;

	public GiftTabPage(Context context) {
		super(context);
	}

	@Override
	public void onInit() {
		super.onInit();

		inflateLayout(R.layout.user_gift_page);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(RT.getString(R.string.userhome_gifts_chart));

		bottomLine = (View) findViewById(R.id.bottomline);
		bottomLine.setVisibility(View.GONE);
		
		tabHost = (ColorStyleTabHost) findViewById(R.id.tabhost);
		tabHost.setOnCheckStateListener(this);
		tabHost.setChecked(0);
		
		pageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		// One indicator is made per child of the tab host, so the tab layout must hold as many
		// tabs as the pager has pages.
		pageIndicator.addIndicators(tabHost.getChildCount());

		viewPager = (DMViewPager) findViewById(R.id.mViewPager);
        viewPager.setOnPageChangeListener(this);
        
        pageIndicator.setSelectedIndex(0);
        
		if (ViewStackManager.defaultViewClass == null) {
			// Only fills an empty default, so a class already registered with ViewStackManager is
			// kept.
			ViewStackManager.defaultViewClass = GiftTabPage.class;

		}

	}

	@Override
	public void enter() {
		super.enter();
		DLOG.log();

		// The order added here must match the tab order in the layout: contributors at 0, history
		// at 1 and the collection at 2.
		ArrayList<PageInfo> infos = new ArrayList<PageInfo>();
		
		ViewParam param1 = new ViewParam();
		// Every child gets its own ViewParam that carries the same data object, which the child
		// pages parse as the user id.
		param1.data = this.viewParam.data;
		infos.add(new PageInfo(GiftContributorPage.class, param1));
		
		ViewParam param2 = new ViewParam();
		param2.data = this.viewParam.data;
		infos.add(new PageInfo(GiftHistoryPage.class, param2));
		
		ViewParam param3 = new ViewParam();
		param3.data = this.viewParam.data;
		infos.add(new PageInfo(GiftLibPage.class, param3));
		
		// A new adapter and new page entries are built on each enter.
		pagerAdapter = new NavPagerAdapter(infos);
		viewPager.setAdapter(pagerAdapter);

	}

	@Override
	public void onPageScrollStateChanged(int status) {
		// The page is activated only once scrolling is idle, not on every scroll frame, and only
		// after enter has created the adapter.
		if (status == DMViewPager.SCROLL_STATE_IDLE
				&& pagerAdapter != null) {
			pagerAdapter.activatePage(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		DLOG.log();
		pageIndicator.setSelectedIndex(position);
		if (tabHost != null) {
			tabHost.setChecked(position);
		}
	}

	@Override
	public void onCheckStateChanged(int checkedPosition, boolean byUser) {
		DLOG.log();
		if (viewPager != null) {
			// Moves the pager with animation to the checked tab. The pager's own onPageSelected
			// then updates the indicator.
			viewPager.setCurrentItem(checkedPosition, true);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			((BaseActivity)this.getContext()).onBackPressed();
			break;
		default:
			break;

		}

	}

}
