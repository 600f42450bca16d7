/*
 * Two-tab host: a MetroLineTabHost over a pager whose pages are AccoLiveView, type "0", and
 * AccoListView, type "1". Pager scrolls move the tab indicator and page selection selects the tab
 * and activates that page, while tapping a tab moves the pager with animation, so each side keeps
 * the other in step. When the swipe scroll ends, TrackDownloadManager saves its tracks.
 */
package com.quavatro.ui.view.acco;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.quavatro.R;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.MetroLineTabHost;
import com.quavatro.ui.widget.TitleBar;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 点歌主页面：包含两个列表
 */
public class AccoMainView extends SwipeNavPage implements ViewPager.OnPageChangeListener, OnCheckStateListener {

    private MetroLineTabHost tabHost;
    private DMViewPager pager;
    private TitleBar titleBar;
    private NavPagerAdapter pageAdapter;

    public AccoMainView(Context context) {
        super(context);
        inflateLayout(R.layout.common_tab);

        this.titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        this.titleBar.setTitle(RT.getString(R.string.view_title_acco_main));
        this.tabHost = (MetroLineTabHost) this.findViewById(R.id.tab_host);
        this.tabHost.setTabListener(this);
        this.pager = (DMViewPager) this.findViewById(R.id.pager);
        this.pager.setOnPageChangeListener(this);
        // Tab order must match the page order built in enter: index 0 is the select list, index 1
        // the download list.
        this.tabHost.setTabs(new String[]{
                RT.getString(R.string.acco_main_tab_select),
                RT.getString(R.string.acco_main_tab_download)
        });
    }

    @Override
    public final void enter() {
        super.enter();

        // Pages and adapter are built anew on every enter; the type values tag each page's
        // ViewParam.
        List<PageInfo> pageInfo = new ArrayList<>();
        ViewParam liveParam = new ViewParam();
        liveParam.type = "0";
        pageInfo.add(new PageInfo(AccoLiveView.class, liveParam));

        ViewParam listParam = new ViewParam();
        listParam.type = "1";
        pageInfo.add(new PageInfo(AccoListView.class, listParam));

        this.pageAdapter = new NavPagerAdapter(pageInfo);
        this.pager.setAdapter(this.pageAdapter);
    }

    //ViewPager.OnPageChangeListener

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The fractional offset lets the indicator follow the finger, e.g. position 0 with offset
        // 0.5 puts it halfway to tab 1.
        if (this.tabHost != null) {
            this.tabHost.scrollIndicator(position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // activatePage lets the newly selected page run its activation; pageAdapter is only set in
        // enter, so enter must have run before any page change reaches here.
        if (this.tabHost != null) {
            this.tabHost.selectTab(position);
            this.pageAdapter.activatePage(position);
        }
    }

    // OnCheckStateListener
    @Override
    /**
     * MetroLineTabHost的tab选中
     */
    public final void onCheckStateChanged(int index, boolean isChecked) {
        // The tab index is used directly as the pager position; isChecked is not read.
        if (this.pager != null) {
            this.pager.setCurrentItem(index, true);
        }
    }

    @Override
    public final void onScrollEnd() {
        // The tracks are saved after the base class has handled the scroll end.
        super.onScrollEnd();
        TrackDownloadManager.getInstance().saveTracks();
    }
}
