/*
 * Provides the base full-size page that the navigator stacks inside an activity, holding its
 * ViewParam, title, optional LoadingView controller and the parent page passed through
 * onViewChanged. enter marks the page shown and calls onShow, resume calls onShow again and
 * onPause clears the showing flag, so onShow's body runs once per visible period. The LoadingView
 * retry callback re-enters the page, and the activity-bar helpers forward to BaseActivity only
 * when the context is one.
 */
package com.quavatro.core.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.core.feature.LoadingView;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DeviceSdkUtil;

/**
 * Container of content-views.
 */
public class NavPage extends FrameLayout implements ViewChangeListener {
    protected LayoutInflater inflater;
    protected String title = "";
    public boolean shown;
    protected LoadingView pageController;
    private NavPage parentPage;
    protected ViewParam viewParam;
    protected boolean showing = false;

    public NavPage(Context context) {
        super(context);
        // After construction viewParam is never null, so getViewParam returns an object until
        // setViewParam stores null.
        if (viewParam == null)
            viewParam = new ViewParam();
        // A clickable FrameLayout consumes taps on its empty areas, so they do not fall through to
        // pages stacked beneath it.
        this.setClickable(true);
        try {// 隐藏虚拟导航栏
            // Navigation hiding is requested only when AppHelper.isMeizuMx and
            // DeviceSdkUtil.supportsHideNavigation both hold; an exception from these checks is
            // printed and construction continues.
            if (AppHelper.isMeizuMx() && DeviceSdkUtil.supportsHideNavigation()) {
                NavPage.this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void setTitle(String title2) {
        this.title = title2;
    }

    /**
     * Each initPage variant replaces pageController; initPage and initPageWithLayout wire retries
     * to showCallback, so a retry runs enter, while initPageWithCallback leaves retries to the
     * caller's listener.
     */
    protected final void initPage(ViewGroup parent) {
        pageController = new LoadingView(getContext(), parent, showCallback);
    }

    protected final void initPageWithCallback(ViewGroup parent, LoadingView.BalanceListener callback) {
        pageController = new LoadingView(getContext(), parent, callback);
    }

    protected final void initPageWithLayout(ViewGroup parent, int id) {
        pageController = new LoadingView(getContext(), parent, showCallback, id);
    }

    public final ViewParam getViewParam() {
        return viewParam;
    }

    public final void setViewParam(ViewParam param) {
        // Compares by reference, so passing the same instance again stores and logs nothing.
        if (viewParam != param) {
            this.viewParam = param;
            String msg = getClass().getName() + " setViewParam>>>" + this.viewParam;
            DLOG.log();
        }
    }

    public void onInit() {
    }

    protected void inflateLayout(int layoutId) {
        inflater = LayoutInflater.from(getContext());
        // The inflated views become direct children of this page, unlike SwipeNavPage, which wraps
        // them in a SwipeView.
        inflater.inflate(layoutId, this, true);
    }

    public void onStart() {

    }

    public void enter() {
        shown = true;
        onShow();
    }

    LoadingView.BalanceListener showCallback = new LoadingView.BalanceListener() {
        @Override
        public void onRetry() {
            enter();
        }
    };

    protected void onShow() {
        // Repeated enter or resume calls without an onPause between them do nothing here; onPause
        // resets the flag so the next resume runs again.
        if (!showing) {
            showing = true;
            String msg = "show--->" + this.getClass().getName();
            DLOG.log();
        }
    }

    /**
     * False to Pass back event
     *
     * @return boolean
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    public void resume() {
        onShow();
    }

    public void onPause() {
        if (showing) {
            showing = false;
        }
        String msg = "onPause>>" + this.getClass().getName();
        DLOG.log();
    }

    public final void hideView() {
        this.setVisibility(View.GONE);
        String msg = "onDetached>>" + this.getClass().getName() + " " + this;
        DLOG.log();
    }

    public final void showView() {
        this.setVisibility(View.VISIBLE);
        String msg = "onPause>>" + this.getClass().getName();
        DLOG.log();
    }

    @Override
    protected void onDetachedFromWindow() {
        String msg = "onDetachedFromWindow>>" + this.getClass().getName();
        DLOG.log();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onViewChanged(NavPage parentPage) {
        this.parentPage = parentPage;
    }

    public final NavPage getParentPage() {
        return parentPage;
    }

    protected final void hideActivityBar() {
        if (getContext() instanceof BaseActivity)
            ((BaseActivity) getContext()).refreshPage();
    }

    protected void showActivityBar() {
        if (getContext() instanceof BaseActivity)
            ((BaseActivity) getContext()).restorePage();
    }
}
