/*
 * Hosts a pager of three page views (public messages, user list, sequence) fed by a
 * RoomPagerAdapter. initViews finds the pager, and initAdapter must run after it to build the page
 * list and attach the adapter. Until initAdapter has run, refreshCurrentChild and refreshPage do
 * nothing and getCurrentPage returns null.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.view.room.adapter.RoomPagerAdapter;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMViewPager;

import java.util.ArrayList;

/**
 * 直播间-下部分-ViewPager
 */
public class PagerView extends CustomBaseViewLinear {
	/**
	 * ViewPager
	 **/
	private DMViewPager viewPager;

	/** ViewPager适配器 **/
	private RoomPagerAdapter adapter;

	public PagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.room_pager;
	}

	@Override
	public final void initViews() {
		this.viewPager = (DMViewPager) this.findViewById(R.id.mViewPager);
		// A limit of 4 keeps up to four pages on each side of the current one alive, so none of
		// the three pages from initAdapter is torn down while swiping.
		this.viewPager.setOffscreenPageLimit(4);
	}

	/**
	 * @param listener
	 *            设置ViewPager的监听器
	 */
	public final void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.viewPager.setOnPageChangeListener(listener);
	}

	/**
	 * 同步直播间数据
	 */
	public final void refreshCurrentChild() {
		if (this.adapter == null || this.viewPager == null) {
			return;
		}

		int currentItem = this.viewPager.getCurrentItem();

		int s = this.viewPager.getChildCount();

		DLOG.log();

		// The index is used only if it is below the pager's attached child count, so a page whose
		// view is not attached yet is not entered.
		if (currentItem < s && currentItem >= 0) {

			NavPage fragement = adapter.getViewAt(currentItem);

			if (fragement != null) {
				fragement.enter();
			}

		}
	}

	/**
	 * 初始化RoomPagerAdapter
	 */
	public final void initAdapter(RoomView activity) {
		ArrayList<PageInfo> pageInfos = new ArrayList<NavPagerAdapter.PageInfo>();
		pageInfos.add(new PageInfo(PublicMessageListView.class, null));
		pageInfos.add(new PageInfo(RoomUserListView.class, null));
		pageInfos.add(new PageInfo(SequenceView.class, null));
		this.adapter = new RoomPagerAdapter(pageInfos);
		this.adapter.onViewChanged(activity);
		this.viewPager.setAdapter(this.adapter);
	}

	/**
	 * @param index
	 *            设置选项卡的索引
	 */
	public final void setCurrentItem(int index) {
		this.viewPager.setCurrentItem(index, true);
	}

	/**
	 * @return 返回当前页面
	 */
	public final PublicMessageListView getCurrentPage() {

		// Comes from the adapter's getRoomFragment, not from the pager's current item, so the same
		// view is returned whichever page is shown.
		return (this.adapter == null ? null : this.adapter.getRoomFragment());
	}

	/**
	 * @param position
	 *            根据索引设置界面可见
	 */
	public final void refreshPage(int position) {
		if (this.adapter != null) {

			this.adapter.activatePage(position);
		}
	}
}
