/*
 * Lazily builds one shared pool with a single worker thread and an unbounded queue, and reports
 * the pool as idle while at most one task waits in that queue. shutdown drops the pool, so the
 * next getExecutor call builds a new one.
 */
package com.quavatro.core.feature;

import com.quavatro.infrastructure.log.DLOG;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * executor 管理器
 * 
 */
public final class ExecutorManager {

    private static ThreadPoolExecutor executor;

    /**
     * 获取 单例 executor
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<Runnable>();
            int core = 1;
            // Core and maximum are both 1, so tasks run one at a time in submit order. The deque
            // is unbounded, so the pool never grows past one thread and does not reject tasks for
            // lack of room.
            executor = new ThreadPoolExecutor(core, core, 100, TimeUnit.SECONDS, taskQueue);
        }
        return executor;
    }

    /**
     * 队列中待执行任务不超过一个时视为空闲
     */
    public static boolean isIdle() {
        if (executor != null) {
            String log = executor.getQueue().size() + "线程数量";
            DLOG.info();
        }
        // Only queued tasks are counted, not the one that is running. One task running plus one
        // waiting still reads as idle. A pool that was never built, or was shut down, is idle.
        return executor == null || executor.getQueue().size() <= 1;
    }

    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            // Clearing the field makes getExecutor build a new pool. shutdown still lets tasks
            // already queued finish.
            executor = null;
        }
    }

}
