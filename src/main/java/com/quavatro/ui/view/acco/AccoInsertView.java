/*
 * Hosts the song-insert screen: a titled swipe page whose pager holds a single AccoListView page,
 * with a read-only edit box that opens AccoSearchView when tapped. Building the page also sets
 * RoomManager's shared retryCount to 1, which AccoListView reads to choose insertSong over
 * orderSong.
 */
package com.quavatro.ui.view.acco;

import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.widget.DMEditText;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.TitleBar;

import java.util.ArrayList;

/**
 * 点歌页面：可点的歌曲列表，点击输入框进入搜索
 */
public class AccoInsertView extends SwipeNavPage implements View.OnClickListener {

    private DMViewPager pager;
    private TitleBar titleBar;
    private NavPagerAdapter pageAdapter;
    private DMEditText editText;

    public AccoInsertView(Context context) {
        super(context);
        inflateLayout(R.layout.acco_insert_container);

        this.pager = (DMViewPager) findViewById(R.id.pager);
        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        this.editText = (DMEditText) findViewById(R.id.edit);

        // Focus is turned off so a tap does not bring up the keyboard; with the click listener the
        // box acts as a button that opens the search page.
        this.editText.setFocusable(false);
        this.editText.setOnClickListener(this);

        titleBar.setTitle(RT.getString(R.string.view_title_acco_insert_main));

        // AccoListView.onItemClick calls orderSong only when retryCount is 0, so setting 1 here
        // sends taps from this screen through insertSong; nothing in this page sets it back.
        RoomManager.getInstance().retryCount = 1;
    }

    @Override
    public final void enter() {
        final ArrayList<PageInfo> pageInfos = new ArrayList<>();

        Class cls1 = AccoListView.class;
        ViewParam params1 = new ViewParam();
        pageInfos.add(new PageInfo(cls1, params1));

        // A new adapter is built on every enter and replaces any earlier one on the pager.
        this.pageAdapter = new NavPagerAdapter(pageInfos);
        this.pager.setAdapter(this.pageAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                Navigator.openActivity(getContext(), AccoSearchView.class);
                break;
        }
    }
}
