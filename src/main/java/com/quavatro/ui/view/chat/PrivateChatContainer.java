/*
 * Hosts PrivateChatView as the only page of a DMViewPager and passes it this page's view
 * parameter. The pager is built in enter. pause and resume are forwarded to the pager's first
 * child so the inner page sees those lifecycle calls.
 */
package com.quavatro.ui.view.chat;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.widget.DMViewPager;

import java.util.ArrayList;

public class PrivateChatContainer extends SwipeNavPage {

    private DMViewPager viewPager;
    private NavPagerAdapter pagerAdapter;
    
    public PrivateChatContainer(Context context) {
        super(context);
        inflateLayout(R.layout.view_container);
        viewPager = (DMViewPager)findViewById(R.id.pager);
    }

    @Override
    public void enter() {
        ArrayList<NavPagerAdapter.PageInfo> infos = new ArrayList<>();
        infos.add(new NavPagerAdapter.PageInfo(PrivateChatView.class, getViewParam()));
        pagerAdapter = new NavPagerAdapter(infos);
        viewPager.setAdapter(pagerAdapter);
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The child exists only after the pager has created it, so it may be null; the cast
        // assumes the child is a NavPage.
        NavPage p = (NavPage) viewPager.getChildAt(0);
        if(p != null)
            p.onPause();
    }
    
    @Override
    public void resume() {
        super.resume();
        NavPage p = (NavPage) viewPager.getChildAt(0);
        if(p != null)
            p.resume();
    }

}
