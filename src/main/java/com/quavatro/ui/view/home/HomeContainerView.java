/*
 * Hosts the home screen in a pager. The constructor inflates the container layout and finds the
 * pager. enter() then builds an adapter whose one page is UserHomeView and sets it on the pager,
 * so it must run after construction.
 */
package com.quavatro.ui.view.home;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.widget.DMViewPager;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeContainerView extends SwipeNavPage {

	private DMViewPager pager;
    private NavPagerAdapter pageAdapter;

	public HomeContainerView(Context context) {
		super(context);

        inflateLayout(R.layout.view_container);

        pager = (DMViewPager) findViewById(R.id.pager);

	}

    @Override
    public final void enter() {

        ArrayList<NavPagerAdapter.PageInfo> pages = new ArrayList<NavPagerAdapter.PageInfo>();

        ViewParam param = new ViewParam();
        // UserHomeView reads this flag through isViewingSelf(), so true hides its back, settings
        // and logout controls.
        param.data = true;

        pages.add(new NavPagerAdapter.PageInfo(UserHomeView.class,param));
        pageAdapter = new NavPagerAdapter(pages);
        pager.setAdapter(pageAdapter);

    }
}
