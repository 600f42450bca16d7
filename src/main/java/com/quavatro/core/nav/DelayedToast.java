/*
 * Shows toast text on the main thread through one static Handler bound to the application's main
 * looper, catching any error from the toast itself. Each call replaces a toast still pending, so a
 * burst of delayed calls within 200 ms shows only the last text.
 */
package com.quavatro.core.nav;

import android.os.Handler;
import android.os.Message;

import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.StringUtil;

/**
 * 做toast闪现处理
 */
public final class DelayedToast {
    private static Handler handler = new Handler(RT.application.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    ToastOverlay.makeText(RT.application, msg.obj.toString()).useToastStyle().show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static void showToastDelayed(String text) {
        if (StringUtil.isNotEmpty(text) && RT.application != null) {
            // Dropping queued what-0 messages first is what collapses repeated requests; the
            // immediate variant also cancels a pending delayed one.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, text), 200);
        }
    }

    public static void showToastImmediately(String text) {
        if (StringUtil.isNotEmpty(text) && RT.application != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, text), 0);
        }
    }
}
