/*
 * Keeps one process-wide overlay window for gift animations driven by public messages. getInstance
 * stores the latest activity statically and builds the singleton on its first call, taking the
 * window manager from that activity's application context. showMessage attaches the animation view
 * as a full-screen window on its first call, then passes each message to a single DefaultStrategy,
 * creating, initialising and registering it the first time.
 */
package com.quavatro.ui.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.ui.animation.strategy.AnimationStrategy;
import com.quavatro.ui.animation.strategy.DefaultStrategy;

public final class OverlayManager {

    private static OverlayManager instance;
    private static Activity activity;
    private static WindowManager windowManager;
    private AnimationSurfaceView view;
    private boolean added = false;

    private OverlayManager() {
        if (windowManager == null) {
            //应用程序级别的 同一
            windowManager = (WindowManager) activity.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
        }
    }

    public static synchronized OverlayManager getInstance(Activity activity) {
        // Overwritten on every call; the view is built from whichever activity is stored when
        // showMessage first runs.
        OverlayManager.activity = activity;
        if (instance == null) instance = new OverlayManager();
        return instance;
    }

    public synchronized void showMessage(PublicMessage message) {
        if (!added) {
            if (view == null) {
                view = new AnimationSurfaceView(activity);
            }
            LayoutParams params = new LayoutParams();
            params.height = LayoutParams.FILL_PARENT;
            params.width = LayoutParams.FILL_PARENT;
            params.format = PixelFormat.TRANSPARENT;
            // Not focusable and not touchable, so input goes to the windows beneath the overlay.
            params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCHABLE;
            params.type = LayoutParams.TYPE_PHONE;
            params.gravity = Gravity.LEFT | Gravity.TOP;


            try {
                windowManager.addView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when addView throws, so the add is not attempted again.
            added = true;
        }
        AnimationStrategy strategy = view.findStrategy(DefaultStrategy.class);
        if (strategy == null) {
            strategy = new DefaultStrategy();
            strategy.init();
            // The first message is queued before registration, so the render thread sees the
            // strategy only after its list exists.
            strategy.enqueue(message, view);
            view.addStrategy(strategy);
        } else {
            strategy.enqueue(message, view);
        }
    }

}
