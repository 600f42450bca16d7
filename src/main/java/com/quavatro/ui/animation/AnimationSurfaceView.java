/*
 * Runs a transparent overlay surface whose single background thread updates and paints the
 * registered animation strategies. Each pass updates every strategy; if all report empty it clears
 * the surface once and blocks on lock, otherwise it clears, lets each strategy draw in list order
 * and sleeps out the rest of a 40 ms frame. start launches the thread, so nothing is drawn before
 * it is called, and wakeRenderer releases a thread that is blocked because there was nothing to
 * show.
 */
package com.quavatro.ui.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavatro.core.feature.RoomManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.animation.strategy.AnimationStrategy;

import java.util.ArrayList;
import java.util.List;

public final class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final String tag = "AnimationSurfaceView";
    /**
     * 动画更新频率
     */
    private final int frameDelay = 40;
    /**
     * 线程运行控制开关
     */
    private boolean running = false;
    /**
     * 动画帧绘制线程
     */
    private Thread thread = null;
    /**
     * Created by the first addStrategy call; while it is null or empty the render thread parks on
     * lock.
     */
    private List<AnimationStrategy> strategies;
    /**
     * 动画帧绘制线程锁
     */
    private Object lock = new Object();
    private long frameStartTime = 0;
    private long frameElapsed = 0;
    /**
     * Set true before the render thread looks for gifts and false by wakeRenderer; the thread
     * blocks on an empty frame only while it is still true, so a wake in between is not lost.
     */
    public boolean waiting = false;

    public AnimationSurfaceView(Context context) {
        super(context);

        // Places the surface above the window and makes its format translucent, so cleared pixels
        // show the content beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * 根据Class 查找已有的策略
     * @param target equal class
     */
    public AnimationStrategy findStrategy(Class<?> target) {
        // Returns null when nothing is registered; matching is by exact class name, so an instance
        // of a subclass does not match its parent class.
        if (strategies == null || strategies.size() == 0) return null;
        for (AnimationStrategy strategy : strategies) {
            if (strategy.getClass().getName().equals(target.getName())) return strategy;
        }
        return null;
    }

    /**
     * The list is created on first use and appended under its own monitor without a duplicate
     * check; OverlayManager calls findStrategy first, so it registers one DefaultStrategy.
     */
    public void addStrategy(AnimationStrategy strategy) {
        if (strategies == null) strategies = new ArrayList<AnimationStrategy>();
        synchronized (strategies) {
            strategies.add(strategy);
        }
    }

    /**
     * 启动线程
     */
    public void start() {

        // Calls made while running is true do nothing, so DefaultStrategy can call start for every
        // loaded gift; the view is made visible each time a new thread is created.
        if (!running) {
            running = true;
            setVisibility(VISIBLE);
            thread = new Thread() {
                @Override
                public void run() {
                    boolean emptyAll = false;
                    Canvas clearCanvas = null;
                    while (running) {

                        // No strategy yet: wait until notified, and treat an interrupt as a
                        // request to stop by clearing running.
                        if (strategies == null || strategies.isEmpty()) {
                            synchronized (lock) {
                                waiting = true;
                                try {
                                    DLOG.log();
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    running = false;
                                }
                            }
                            continue;
                        }

                        frameStartTime = System.currentTimeMillis();
                        synchronized (lock) {
                            waiting = true;
                        }
                        emptyAll = true;
                        for (AnimationStrategy strategy : strategies) {
                            // With no live room or a hidden room, every strategy is reset before
                            // its update; for DefaultStrategy that drops all queued gifts, so the
                            // pass ends empty and the thread goes to sleep.
                            if (RoomManager.getInstance().live == null || !RoomManager.getInstance().visible) strategy.reset();// if change live clear
                            strategy.update();
                            if (!strategy.isEmpty()) emptyAll = false;
                        }
                        // All strategies are empty: clear once so the last frame does not stay on
                        // screen, then wait for a wake; continue restarts at the top, where the
                        // strategies are updated again.
                        if (emptyAll) {
                            clearCanvas = null;
                            try {
                                // lockCanvas returns null when the surface is not available, and
                                // in that case nothing is drawn or posted.
                                clearCanvas = getHolder().lockCanvas();
                                if (clearCanvas != null)
                                    clearCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            } finally {
                                // Posting happens in finally, so a locked canvas is released even
                                // if clearing throws.
                                try {
                                    if (clearCanvas != null) getHolder().unlockCanvasAndPost(clearCanvas);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            synchronized (lock) {
                                try {
                                    DLOG.log();
                                    if (waiting) lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    running = false;
                                }
                            }
                            continue;
                        }


                        Canvas canvas = null;
                        try {
                            canvas = getHolder().lockCanvas();
                            if (canvas != null) {
                                // Clearing to transparent on each frame removes the previous
                                // frame's bitmaps before the strategies draw.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                for (AnimationStrategy strategy : strategies) {
                                    strategy.draw(canvas);
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        } finally {
                            try {
                                if (canvas != null) getHolder().unlockCanvasAndPost(canvas);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        frameElapsed = System.currentTimeMillis() - frameStartTime;
                        if (frameElapsed < frameDelay) {
                            try {
                                Thread.sleep(frameDelay - frameElapsed); // 放慢cpu执行速度
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            };

            thread.start();
        }
    }

    /**
     * Clears waiting before notifying, so a render thread that has set waiting but has not yet
     * reached its wait skips that wait; lock is waited on only inside the render loop, so one
     * notify is enough.
     */
    public void wakeRenderer() {
        try {
            synchronized (lock) {
                waiting = false;
                lock.notify();
            }
        } catch (Exception ignoreException) {
            ignoreException.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                               int arg3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
