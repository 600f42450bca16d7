/*
 * Tabbed rank page for one RankHomeModel category. enter() turns each child into a tab title and a
 * RankListView page. Each page's ViewParam carries a RankParam built from the child id, the
 * category's type and the child's value name. Tab taps move the pager, pager scrolls move the tab
 * indicator, and a pager coming to rest activates its current page.
 */
package com.quavatro.ui.view.rank;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.data.model.rank.RankChidModel;
import com.quavatro.data.model.rank.RankHomeModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.MetroLineTabHost;
import com.quavatro.ui.widget.TitleBar;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;
import java.util.List;

public class RankTabView extends SwipeNavPage implements	ViewPager.OnPageChangeListener, View.OnClickListener ,OnCheckStateListener {
	private TitleBar titleBar;
	private MetroLineTabHost tabHost;
	private DMViewPager pager;
	private NavPagerAdapter pagerAdapter;
	private RankHomeModel rankHome;
	public RankTabView(Context context) {
		super(context);
		inflateLayout(R.layout.common_tab);
		titleBar=(TitleBar)findViewById(R.id.title_bar);
		tabHost=(MetroLineTabHost)findViewById(R.id.tab_host);
		pager=(DMViewPager)findViewById(R.id.pager);
		tabHost.setTabListener(this);
		tabHost.setOnClickListener(this);
		pager.setOnPageChangeListener(this);
		ViewStackManager.defaultViewClass = RankTabView.class;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	@Override
	public void enter() {
		List<NavPagerAdapter.PageInfo> pageInfos = new ArrayList<NavPagerAdapter.PageInfo>();
		ViewParam viewParam = getViewParam();
		Object obj=viewParam.data;
		// If the data is not a RankHomeModel, an adapter with no pages and no tabs is set. If
		// childs is null, enter returns before any adapter is set.
		if(obj!=null&&obj instanceof RankHomeModel){
			rankHome=(RankHomeModel)obj;
			NavPagerAdapter.PageInfo pageInfo;
			titleBar.setTitle(rankHome.name);
			if(rankHome.childs==null)
				return;
			String[] sa = new String[rankHome.childs.size()];
			int i=0;
			for(RankChidModel c:rankHome.childs){
				sa[i++]=c.name;
				viewParam = new ViewParam();
				// Every tab shares the parent's type, so RankListView picks the same cell class on
				// all of them.
				viewParam.data = viewParam.data = new RankParam(c.id,rankHome.type,c.valueName);
				pageInfo = new NavPagerAdapter.PageInfo(RankListView.class, viewParam);
				pageInfos.add(pageInfo);
			}
			tabHost.setTabs(sa);
		}
		pagerAdapter = new NavPagerAdapter(pageInfos);
		// Opens on the first tab.
		pagerAdapter.setCurrentPosition(0);
		pager.setAdapter(pagerAdapter);
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// Activation waits until the scroll settles, so pages passed during a swipe are not
		// activated.
		if (state == ViewPager.SCROLL_STATE_IDLE && pagerAdapter != null) {
			pagerAdapter.activatePage(pager.getCurrentItem());
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (tabHost != null) {
			tabHost.scrollIndicator(position, positionOffset);
		}
	}
	@Override
	public void onPageSelected(int position) {
		DLOG.log();
		if (tabHost != null) {
			tabHost.selectTab(position);
		}
	}
	/**
	 * Carries one tab's query to RankListView.loadRankData: id and type go to HomeApi.getList, and
	 * valueName goes to RankItemsParser.
	 */
	static final class RankParam {
		public int id;
		public int type;
		public String valueName;
		
		public RankParam(int id,int type,String valueName) {
			this.id=id;
			this.type=type;
			this.valueName=valueName;
		}
	}
	@Override
	public void onCheckStateChanged(int checkedIndex, boolean newState) {
		if (pager != null) {
			// Animated move to the checked tab; the resulting onPageSelected then selects the same
			// tab in the tab host.
			pager.setCurrentItem(checkedIndex, true);
		}
	}
}
