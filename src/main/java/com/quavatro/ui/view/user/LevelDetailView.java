/*
 * Hosts three level detail pages in a swipeable pager, with a tab host and page indicator above
 * it. onInit wires the widgets and enter builds the pager adapter, so the pager has no pages until
 * enter runs. Tab checks move the pager, page selection moves the indicator and tab host, and once
 * a swipe settles the adapter activates the visible page. The back and VIP buttons both cast the
 * context to BaseActivity, so this page must live in one.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.widget.ColorStyleTabHost;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.TabPageIndicator;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户等级详情
 * 
 */
public class LevelDetailView extends SwipeNavPage implements
		ViewPager.OnPageChangeListener, View.OnClickListener, OnCheckStateListener {
	private ImageButton backButton;
	private TextView titleText;// 头部标题
	private View bottomLine;// 头部底线

	private ColorStyleTabHost tabHost;
	private TabPageIndicator pageIndicator;
	private DMViewPager viewPager;
	private NavPagerAdapter pagerAdapter;

	private View vipButton;

	public LevelDetailView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		inflateLayout(R.layout.user_level_detail);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(RT.getString(R.string.userhome_level_detail));

		bottomLine = findViewById(R.id.bottomline);
		bottomLine.setVisibility(View.GONE);

		tabHost = (ColorStyleTabHost) findViewById(R.id.tabhost);
		// The listener is set before position 0 is checked while viewPager is still null, so the
		// null test in onCheckStateChanged covers any callback from this call.
		tabHost.setOnCheckStateListener(this);
		tabHost.setCheckedPosition(0);

		pageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		// One indicator is added per tab host child, so the tab layout decides the indicator
		// count.
		pageIndicator.addIndicators(tabHost.getChildCount());

		viewPager = (DMViewPager) findViewById(R.id.mViewPager);
		viewPager.setOnPageChangeListener(this);
		pageIndicator.setSelectedIndex(0);

		vipButton = findViewById(R.id.goto_vip);
		vipButton.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void enter() {
		super.enter();
		DLOG.logEnter();
		List<NavPagerAdapter.PageInfo> pageInfos = new ArrayList<NavPagerAdapter.PageInfo>();

		// Each page gets its own ViewParam with the same data and type as this page's; list order
		// sets pages 0, 1 and 2, which must line up with the tab host's children.
		ViewParam vp = new ViewParam();
		vp.withData(viewParam.data);
		vp.type = viewParam.type;
		pageInfos.add(new NavPagerAdapter.PageInfo(SingLevelDetailView.class, vp));

		ViewParam vp2 = new ViewParam();
		vp2.withData(viewParam.data);
		vp2.type = viewParam.type;
		pageInfos.add(new NavPagerAdapter.PageInfo(WealthLevelDetailView.class, vp2));

		ViewParam vp3 = new ViewParam();
		vp3.withData(viewParam.data);
		vp3.type = viewParam.type;
		pageInfos.add(new NavPagerAdapter.PageInfo(UserLevelDetailView.class, vp3));

		// Each call to enter builds a new adapter and replaces the previous one on the pager.
		pagerAdapter = new NavPagerAdapter(pageInfos);
		viewPager.setAdapter(pagerAdapter);
	}

	// 滑动停止后激活当前页
	@Override
	public void onPageScrollStateChanged(int state) {
		// pagerAdapter is null until enter runs, so idle events before then are ignored.
		if (state == ViewPager.SCROLL_STATE_IDLE && pagerAdapter != null) {
			pagerAdapter.activatePage(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		DLOG.log();
		pageIndicator.setSelectedIndex(arg0);
		if (tabHost != null) {
			// If the tab host reports this back through onCheckStateChanged, the pager is only
			// asked for the page it already shows.
			tabHost.setCheckedPosition(arg0);
		}
	}

	// 切换tab
	@Override
	public final void onCheckStateChanged(int checkedPosition, boolean byUser) {
		DLOG.log();

		if (viewPager != null) {
			viewPager.setCurrentItem(checkedPosition, true);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((BaseActivity) getContext()).onBackPressed();
			break;
		case R.id.goto_vip:
			Navigator.openVipPanel(((BaseActivity) getContext()));
			break;
		default:
			break;
		}
	}

}
