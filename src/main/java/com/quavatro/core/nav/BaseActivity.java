/*
 * Base for the app's activities: it tracks the last resumed activity in a static field, forwards
 * pause and resume to TCAgent and to the current NavPage of the ViewStackManager from
 * getNavigator(), and reports an app-open event through ClogReporter when RT.isMainActShow is
 * cleared. getNavigator() returns null here, so the page navigation methods do nothing unless a
 * subclass overrides it. onActivityResult passes third-party login results to LogicManager and
 * loads picked images through AppHelper from a static Uri. Two helpers switch window translucency
 * through reflection on hidden Activity methods.
 */
package com.quavatro.core.nav;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.quavatro.core.logic.share2.LogicManager;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.activity.UserInfoEditActivity;
import com.nostra13.universalimageloader.core.d_2;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Method;

/**
 * 容器
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The last activity to reach onResume. It is not cleared on pause, and is cleared on destroy
     * only if it still refers to the destroyed activity.
     */
    public static BaseActivity currentActivity;

    /**
     * lastNavTime, lastPageClass and lastPageType are static, so the duplicate-navigation guard in
     * navigate() covers every BaseActivity instance together.
     */
    private static long lastNavTime=0;

    private static Class<?> lastPageClass;
    private static String lastPageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    protected void onPause() {
        String message = "onPause>>" + this.getClass().getName();
        DLOG.trace();
        super.onPause();
        // The page on top of the navigator's stack is paused after the activity's own onPause.
        if (getNavigator() != null) {
            NavPage navPage = getNavigator().getCurrentView();
            if (navPage != null) {
                navPage.onPause();
            }
        }
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        currentActivity = this;

        if (getNavigator() != null) {
            NavPage navPage = getNavigator().getCurrentView();
            if (navPage != null) {
                navPage.resume();
            }
        }
        String message = "resume>>" + this.getClass().getName();
        DLOG.trace();

        // The flag is cleared in onStop of the last resumed activity, so the open event is reported
        // once each time the app comes back after being stopped.
        if (!RT.isMainActShow) {
            RT.isMainActShow = true;
            ClogReporter.getInstance().reportOpenMusicApp();

        }
        TCAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        String message = "stop>>" + this.getClass().getName();
        DLOG.trace();

        // Example: A resumes, then B resumes so currentActivity is B; when A stops the flag stays
        // set, and only B's stop clears it, so the next onResume reports the open again.
        if (RT.isMainActShow && currentActivity == this) {
            RT.isMainActShow = false;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        String message = "onDestroy>>" + this.getClass().getName();
        DLOG.trace();
        if (currentActivity == this) {
            currentActivity = null;
        }

        d_2.a().b();
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * 界面跳转
     */
    public void navigate(Class<?> current, ViewParam param) {
        String ty = param == null ? "" : param.type;
        DLOG.trace();

        // A call is dropped when it repeats the previous class and type within 1000 ms, e.g.
        // navigate(P, type "a") at 0 ms and again at 400 ms opens P once, while another type or a
        // call at 1200 ms goes through; a null param counts as type "", the first call is never
        // dropped because lastPageType starts null, and Math.abs also treats a clock set back by
        // under 1000 ms as inside the window.
        if ((Math.abs(System.currentTimeMillis() - lastNavTime) < 1000L) && current.equals(lastPageClass) && lastPageType != null && lastPageType.equals(ty))
            return;

        // The guard state is updated before the navigator check, so a call that finds no navigator
        // still starts a new 1000 ms window.
        lastNavTime = System.currentTimeMillis();
        lastPageClass = current;
        lastPageType = param == null ? "" : param.type;

        DLOG.trace();

        if (getNavigator() != null) {
            getNavigator().startChildView(current, param);
        } else {
            DLOG.trace();
        }
    }

    public final void dismissPage() {
        if (getNavigator() != null) {
            getNavigator().showRootView();
        }
    }

    public final void refreshPage() {
        if (getNavigator() != null) {
            getNavigator().removePreviousView();
        }
    }

    public final void restorePage() {
        if (getNavigator() != null) {
            getNavigator().stopCurrentViewForce();
        }
    }

    /**
     * Subclasses that host a page stack override this; with the null default, navigate,
     * dismissPage, refreshPage and restorePage do nothing.
     */
    public ViewStackManager getNavigator() {
        return null;
    }

    /**
     * Source for request codes 8 and 1001 in onActivityResult; being static, it holds whatever
     * setPendingUri stored last, so it has to be set before the matching activity is started.
     */
    private static Uri pendingUri;

    public static void setPendingUri(Uri uri) {
        pendingUri = uri;
    }

    /**
     * Bound to the main looper explicitly, so messages sent to it run on the main thread whichever
     * thread first loads this class.
     */
    private static Handler mainHandler = new Handler(Looper
            .getMainLooper());

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        DLOG.trace();
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code, the third-party login
        // ones included.
        if (resultCode != RESULT_OK) return;
        // For 32973 with an ssoHandler present the method returns here and skips the image switch;
        // 5657 also reaches the second switch, which has no case for it.
        switch (requestCode) {
            case 5657:
                LogicManager.getInstance().getQqLoginShare().handleActivityResult(requestCode, resultCode, data);
                break;
            case 32973:
                LogicManager logicManager = LogicManager.getInstance();
                if (logicManager.getWeiboShare().ssoHandler != null) {
                    LogicManager.getInstance().getWeiboShare().ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    return;
                }
                break;
        }

        // Codes 8 and 1001 load from pendingUri and 2035 from UserInfoEditActivity.photoUri, each
        // passing its own last argument (8, 1 or 3) to AppHelper.loadImageFromUri.
        switch (requestCode) {
            case 8:
                AppHelper.loadImageFromUri(this, pendingUri, mainHandler, 8);
                break;
            case 1001:
                AppHelper.loadImageFromUri(this, pendingUri, mainHandler, 1);
                break;
            case 2035:
                AppHelper.loadImageFromUri(this, UserInfoEditActivity.photoUri, mainHandler, 3);
                break;
        }
    }

    public final void exitTranslucent() {
        try {
          // Calls the hidden convertFromTranslucent by reflection; any failure, such as the method
          // being absent, is swallowed and the window stays as it is.
          Method m = Activity.class.getDeclaredMethod("convertFromTranslucent");
          m.setAccessible(true);
          m.invoke(this);
        } catch (Throwable ignored) {}
    }

    public final void enterTranslucent() {
        try {
          Class<?> translucentConversionListenerClazz = null;
          // The listener type is found by simple name because it is not public; with several
          // matches the last one wins, and with none null is passed as the parameter type and any
          // resulting exception is swallowed by the catch.
          for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
            if(clazz.getSimpleName().contains("TranslucentConversionListener")) {
              translucentConversionListenerClazz = clazz;
            }
          }

          Method m = Activity.class.getDeclaredMethod(
              "convertToTranslucent", translucentConversionListenerClazz);
          m.setAccessible(true);
          m.invoke(this, (Object)null);
        } catch (Throwable ignored) {}
    }
}
