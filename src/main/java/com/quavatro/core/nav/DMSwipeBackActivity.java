/*
 * Adds swipe-to-close on top of BaseActivity: onPostCreate wraps the activity in a SwipeLayout,
 * and back presses the navigator does not consume make the window translucent and close that
 * layout instead of finishing at once. When the layout reports closed, the activity finishes; when
 * it reports opened, translucency is removed and the current NavPage enters. Other code can open
 * an activity's layout by sending that activity as the obj of a message to swipeHandler.
 */
package com.quavatro.core.nav;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavatro.infrastructure.log.DLOG;
import com.nostra13.universalimageloader.core.d_2;

/**
 * 扩展activity，用于实现侧滑<br />
 * 该类是容器
 */

public abstract class DMSwipeBackActivity extends BaseActivity implements SwipeLayout.SwipeLayoutCloseListener, SwipeLayout.SwipeLayoutOpenListener {


  /**
   * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
   * first loads this class; messages whose obj is not a DMSwipeBackActivity are ignored.
   */
  public static Handler swipeHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Object obj = msg.obj;
      if (obj instanceof DMSwipeBackActivity) {
        DMSwipeBackActivity dmSwipeBackActivity = (DMSwipeBackActivity) obj;
        dmSwipeBackActivity.swipeLayout.open(true);
      }
    }
  };
  protected SwipeLayout swipeLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeLayout = new SwipeLayout(this);
        swipeLayout.setCloseListener(this);
        swipeLayout.attachToActivity(this);
        // swipeLayout stays null until this runs, which is why onBackPressed checks it.
        swipeLayout.open(false);
    }


    @Override
    public void onBackPressed() {

        DLOG.debug();
        d_2.a().b();
        // With no navigator, or one whose handleBackPressed returns false, the same path runs:
        // translucency plus close when the layout exists, otherwise the default back handling.
        if (this.getNavigator() == null) {
            DLOG.debug();
            if (swipeLayout != null) {
                DLOG.debug();
                enterTranslucent();
                swipeLayout.close();
            } else {
                DLOG.debug();
                super.onBackPressed();
            }
        } else {
            if (!this.getNavigator().handleBackPressed()) {
                DLOG.debug();
                if (swipeLayout != null) {
                    DLOG.debug();
                    enterTranslucent();
                    swipeLayout.close();
                } else {
                    DLOG.debug();
                    super.onBackPressed();
                }
            }
            DLOG.debug();
        }
    }



    @Override
    public final void onOpened() {

      exitTranslucent();

      NavPage navPage = this.getNavigator().getCurrentView();
      if (navPage != null) {
        navPage.enter();
      }
    }

    @Override
    public void onClosed() {
        DLOG.trace();
        this.finish();
    }
}
