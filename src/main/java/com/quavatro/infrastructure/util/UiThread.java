package com.quavatro.infrastructure.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A task for the main thread. run() calls execute(), which calls onRun(), which calls doRun():
 * a subclass overrides whichever one it likes.
 */
public abstract class UiThread implements Runnable {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Handler mainHandler = handler;

    @Override
    public void run() {
        execute();
    }

    public void execute() {
        onRun();
    }

    public void onRun() {
        doRun();
    }

    public void doRun() {
    }
}
