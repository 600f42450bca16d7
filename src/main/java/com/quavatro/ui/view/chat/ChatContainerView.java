/*
 * Hosts a single chat-related page in a DMViewPager and picks that page from the numeric type in
 * its ViewParam when enter runs. The constructor inflates view_container and moves the pager down
 * by three quarters of the screen width. It also records heights on the first pre-draw pass and
 * registers a listener for message id 500890, which is removed on detach. onPause and resume
 * toggle the static MessageController.initialized flag and pass the call on to the pager's first
 * child page. Tapping the container view closes the navigator views after RoomView and hides the
 * keyboard.
 */
package com.quavatro.ui.view.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.view.home.MessageView;
import com.quavatro.ui.view.room.FollowedListView;
import com.quavatro.ui.view.room.RoomNoticeDetailView;
import com.quavatro.ui.view.room.RoomView;
import com.quavatro.ui.widget.DMViewPager;

import java.util.ArrayList;

public class ChatContainerView extends NavPage implements View.OnClickListener {

    private final String tag;
    private DMViewPager pager;
    private NavPagerAdapter adapter;
    private LinearLayout.LayoutParams pagerParams;
    /**
     * screenHeight, pagerHeight and toolbarHeight are filled only by the pre-draw listener and
     * stay 0 until the first draw.
     */
    private int screenHeight;
    private int pagerHeight;
    private int toolbarHeight;
    private View container;
    private int pagerTopMargin;
    /**
     * Set to true when enter shows PrivateChatView (type 1) and never reset afterwards.
     */
    private boolean hasChatList;

    public ChatContainerView(Context context) {
        super(context);
        tag = "ChatContainerView";
        screenHeight = 0;
        pagerHeight = 0;
        pagerTopMargin = 0;
        hasChatList = false;

        inflateLayout(R.layout.view_container);

        pager = (DMViewPager) findViewById(R.id.pager);
        container = findViewById(R.id.container);
        pagerParams = (LinearLayout.LayoutParams) pager.getLayoutParams();

        // the pager starts three quarters of the screen width below the top
        float diff = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        DLOG.log();
        // The width is multiplied and divided as integers before becoming a float: a
        // 1081-pixel-wide screen gives 3243 / 4 = 810 pixels of top margin.
        pagerTopMargin = (int) diff;
        pagerParams.setMargins(0, pagerTopMargin, 0, 0);
        pager.setLayoutParams(pagerParams);

        // The listener is never removed, so it runs before every draw; layoutDone limits the
        // measurements to the first pass, and returning true lets each draw go ahead.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                if (!layoutDone) {
                    layoutDone = true;
                    screenHeight = getMeasuredHeight();
                    DLOG.log();
                    // For example, a measured height of 1920 with an 810 margin leaves 1110 pixels
                    // for the pager.
                    pagerHeight = screenHeight - pagerTopMargin;
                    // 60 dp converted to pixels; at density 3.0 this is 180.
                    toolbarHeight = (int) (60 * getResources().getDisplayMetrics().density);
                    DLOG.log();
                }
                return true;
            }
        });

        container.setOnClickListener(this);

        // Set to false here and switched back to true when the container is tapped.
        CommonUtil.setKeyboardAdjustMode(false, getContext());

        // Field initializers run before the constructor body, so dataListener is already assigned
        // here although it is declared further down; the same instance is passed to unregister on
        // detach.
        MessageDispatcher.getInstance().register(500890, dataListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        MessageDispatcher.getInstance().unregister(500890, dataListener);
        super.onDetachedFromWindow();
    }

    private MessageCallback dataListener = new MessageCallback() {
        @Override
        public final void onMessage(int id, int status, int msgCookie, Object body) {
        }
    };

    private boolean layoutDone;

    @Override
    public final void enter() {
        ArrayList<PageInfo> data = new ArrayList<NavPagerAdapter.PageInfo>();
        final ViewParam params = super.getViewParam();
        // Type 0 is also the default passed here, and it shows MessageView.
        int type = NumberUtils.parseIntOrDefault(params.type, 0);
        DLOG.log();

        // Any page the activity is showing is dismissed before the pager is filled; this is
        // skipped when the context is not a BaseActivity.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).dismissPage();
        }

        switch (type) {
        case 0:
            data.add(new PageInfo(MessageView.class, params));
            break;
        case 1:
            data.add(new PageInfo(PrivateChatView.class, params));
            hasChatList = true;
            break;
        case 2:
            data.add(new PageInfo(MessageCenterView.class, params));
            break;
        case 3:
            data.add(new PageInfo(MessageView.class, params));
            // Type 3 shows MessageView at once, then opens the chat view on top of it through
            // Navigator 200 ms later.
            UiThread.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Navigator.openChatView(((BaseActivity) getContext()), params);
                }
            }, 200);
            break;
        case 4:
            data.add(new PageInfo(FollowedListView.class, params));
            break;
        case 5:
            data.add(new PageInfo(RoomNoticeDetailView.class, params));
            break;
        // Any other type leaves the list empty, so the pager gets an adapter with no pages.
        default:
        }
        // A new adapter is built on every enter and replaces the pages from the previous call.
        adapter = new NavPagerAdapter(data);
        pager.setAdapter(adapter);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Static flag shared with MessageController: false while this page is paused and true
        // again in resume.
        MessageController.initialized = false;
        // Only the first pager child gets the call; it is cast to NavPage, and it is null while
        // the adapter has created no page.
        NavPage chatView = (NavPage) pager.getChildAt(0);
        if (chatView != null) {
            chatView.onPause();
        }
    }

    @Override
    public final void resume() {
        super.resume();
        MessageController.initialized = true;
        NavPage chatView = (NavPage) pager.getChildAt(0);
        if (chatView != null) {
            chatView.resume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.container:
            DLOG.log();
            CommonUtil.setKeyboardAdjustMode(true, getContext());
            ((BaseActivity) getContext()).getNavigator().removeViewsAfter(RoomView.class);
            CommonUtil.hideKeyboard((Activity) getContext());
            break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DLOG.log();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
