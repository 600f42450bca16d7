/*
 * Feeds a ViewPager with NavPage views built from a list of PageInfo entries. instantiateItem
 * creates each page once through ViewStackManager.newViewInstance, caches it by position and
 * reuses the cached instance afterwards. destroyItem does nothing, so cached pages stay in the
 * container and in the map. A page is entered on creation when it is at currentPosition or lazy is
 * set, and activatePage enters a cached page later if it is not yet shown.
 */
package com.quavatro.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.ViewChangeListener;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.log.DLOG;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * <h1>NavView容器</h1>
 * 
 **/
public class NavPagerAdapter extends PagerAdapter implements ViewChangeListener {

	/*****************************
	 * shell
	 *****************************/

	public static final class PageInfo {
		public Class<?> viewClass;
		public ViewParam viewParam;

		public PageInfo(Class<?> viewClass) {
			this.viewClass = viewClass;
		}

		public PageInfo(Class<?> viewClass, ViewParam viewParam) {
			this.viewClass = viewClass;
			this.viewParam = viewParam;
		}
	}

	public NavPagerAdapter(List<PageInfo> pages) {
		this.pages = pages;
	}

	/**
	 * The byte argument is not read; this overload only sets lazy to false, which is already the
	 * field's default.
	 */
	public NavPagerAdapter(List<PageInfo> pages, byte i) {
		this.pages = pages;
		lazy = false;
	}

	/*****************************
	 * body
	 *****************************/

	/** 当前页 */
	private int currentPosition = 0;

	public final void setCurrentPosition(int i) {
		currentPosition = i;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DLOG.log();

		PageInfo info = pages.get(position);

		NavPage view = null;

		if (views.containsKey(position)) {
			view = views.get(position);
		} else {
			view = ViewStackManager.newViewInstance(info.viewClass, container.getContext(), info.viewParam);
			view.setViewParam(info.viewParam);

			// A new page that is itself a ViewChangeListener receives the primaryView last
			// reported through onViewChanged.
			if (view instanceof ViewChangeListener)
				view.onViewChanged(primaryView);

			if (position == currentPosition)
				view.enter();
			else if (lazy)
				view.enter();

			views.put(position, view);
		}

		// The view is added only if it is not already a child, so a cached page is never added to
		// the container twice.
		if (container.indexOfChild(view) == -1) {
			container.addView(view);
		}

		return view;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/*****************************
	 * custom
	 *****************************/

	private List<PageInfo> pages;
	private NavPage primaryView;
	private HashMap<Integer, NavPage> views = new HashMap<Integer, NavPage>();

	/** 为true时每个页面创建后立即进入 */
	boolean lazy;

	public final NavPage getViewAt(int at) {
		if (views != null) {
			return views.get(at);
		}
		return null;
	}

	public final void activatePage(int i) {
		NavPage view = this.getViewAt(i);
		if (view != null && !view.shown)
			try {
				view.enter();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public final void onViewChanged(NavPage view) {
		primaryView = view;
	}
}
