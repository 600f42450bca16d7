/*
 * Adds swipe-to-close behaviour to NavPage by placing the inflated layout in a SwipeView's content
 * pane. When the SwipeView finishes scrolling off, onScrollEnd pops this page from the activity's
 * navigator; when it reports opening, onOpened runs enter. dismiss starts the same close path
 * through checkScrollEnd, and scrollTo is forwarded to the SwipeView once it exists.
 */
package com.quavatro.core.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.infrastructure.log.DLOG;

/**
 * 带滑动控件的page.
 */
public class SwipeNavPage extends NavPage implements SwipeView.SwipeViewScrollEndListener, SwipeView.SwipeViewOpenListener {
    protected SwipeView swipeView;

    /**
     * 是否可以进行滑动操作.
     */
    protected boolean canSwipe = true;

    public SwipeNavPage(Context context) {
        super(context);
    }

    @Override
    protected final void inflateLayout(int layoutId) {
        inflater = LayoutInflater.from(getContext());
        // Inflating with a null root returns the layout's root view unattached, which is then
        // added to the content pane at full size.
        View v = inflater.inflate(layoutId, null);
        v.setLongClickable(true);
        swipeView = new SwipeView(getContext());
        swipeView.setScrollEndListener(this);
        swipeView.getContentPane().addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(swipeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Exit.
     */
    public final void dismiss() {
        String msg = "dismiss>>" + this.getClass().getName();
        DLOG.log();
        if (swipeView != null)
            swipeView.checkScrollEnd();
    }

    /**
     * Disable touch Event
     */
    public final void swipeBack() {
        DLOG.log();
        if (swipeView != null)
            swipeView.disableTouch();
    }

    public final void swipeForward() {
    	DLOG.log();
    	 if (swipeView != null)
             swipeView.openImmediately();
    }

    /* (非 Javadoc）
     * @see android.widget.FrameLayout#scrollTo(int, int)
     */
    @Override
    public void scrollTo(int x, int y) {
        DLOG.log();
        // Before inflateLayout creates swipeView, scrollTo scrolls the FrameLayout itself.
        if (swipeView != null) {
            swipeView.scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * on SwipeView opened
     */
    @Override
    public final void onOpened() {
        DLOG.log();
        enter();
    }

    /**
     * on SwipView scroll end.
     */
    @Override
    public void onScrollEnd() {
        // getContext must be a BaseActivity, whose navigator then pops the top view.
        String msg = "onDismiss>>" + this.getClass().getName();
        DLOG.log();
        ((BaseActivity) getContext()).getNavigator().popView();
    }
}
