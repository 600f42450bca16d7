/*
 * Runs one background job per instance and delivers its outcome on the main thread. execute moves
 * the status from PENDING to RUNNING, posts onPreExecute to the main-thread handler and submits a
 * FutureTask to a shared pool. The pool thread calls doInBackground; when the future completes,
 * done posts a message with what 1 for a result or 3 for cancellation. The handler then calls
 * onPostExecute and marks the task FINISHED, or calls the static onCancelled. onPreExecute is
 * posted rather than run inline, so its order relative to doInBackground is not fixed.
 */
package com.quavatro.infrastructure.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.infrastructure.util.UiThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class UserTask<Params, Progress, Result> {
    /**
     * With 5 core threads, extra tasks fill this 20-slot queue first, and only then does the pool
     * grow toward 128 threads. When all 128 are busy and the queue is full, DiscardOldestPolicy
     * drops the oldest queued future. That task's done never runs, so its status stays RUNNING.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue(20);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public final Thread newThread(Runnable r) {
            // Threads are named "UserTask #1", "UserTask #2", and so on, counting across all
            // tasks.
            return new Thread(r, "UserTask #" + this.threadNumber.getAndIncrement());
        }
    };
    public static final ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Bound to the main Looper, so every hook it dispatches runs on the main thread.
     */
    private static final InternalHandler UI_HANDLER = new InternalHandler(Looper.getMainLooper());
    /**
     * Volatile because the main thread writes FINISHED while execute may read it from another
     * thread.
     */
    private volatile Status status = Status.PENDING;
    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public final Result call() throws Exception {
            // Priority 0 is the default thread priority.
            android.os.Process.setThreadPriority(0);
            return UserTask.this.doInBackground();
        }
    };
    private final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
        // Runs on the pool thread after call returns, throws or is cancelled. If doInBackground
        // throws, the ExecutionException is printed and result stays null, so onPostExecute
        // receives null.
        protected final void done() {
            Object result = null;
            try {
                result = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e2) {
                e2.printStackTrace();
            } catch (CancellationException e3) {
                // Returns early, so a cancelled task gets no result message and onPostExecute is
                // not called for it.
                UserTask.UI_HANDLER.obtainMessage(3, new TaskResult(UserTask.this)).sendToTarget();
                return;
            } catch (Throwable e4) {
                e4.printStackTrace();
            }
            UserTask.UI_HANDLER.obtainMessage(1, new TaskResult(UserTask.this, result)).sendToTarget();
        }
    };

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;

        private WorkerCallable() {
        }
    }

    private static final class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {
            TaskResult taskResult = (TaskResult) msg.obj;
            if (taskResult != null) {
                switch (msg.what) {
                    case 1:
                        UserTask userTask = taskResult.task;
                        // data[0] is the single result passed through the varargs constructor;
                        // status becomes FINISHED only after onPostExecute returns, and only on
                        // this path.
                        userTask.onPostExecute(taskResult.data[0]);
                        userTask.status = Status.FINISHED;
                        return;
                    case 2:
                        taskResult.task.onProgressUpdate(taskResult.data);
                        return;
                    case 3:
                        // Static hook, so it receives no task and cannot tell which task was
                        // cancelled.
                        UserTask.onCancelled();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private static final class TaskResult<Data> {
        Data[] data;
        final UserTask<?, ?, ?> task;

        /**
         * Varargs: new TaskResult(task) gives an empty array, and new TaskResult(task, result)
         * gives a one-element array.
         */
        TaskResult(UserTask<?, ?, ?> task, Data... _data) {
            Data[] dataArr = null;
            this.task = task;
            try {
                dataArr = _data;
                this.data = dataArr;
            } catch (Throwable th) {
                this.data = null;
            }
        }
    }

    public abstract Result doInBackground();

    public static void onCancelled() {
    }

    public void onPostExecute(Result result) {
    }

    public void onPreExecute() {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public final UserTask<Params, Progress, Result> execute(Params... params) {
        // A second call throws: while RUNNING it reports the task is already running, and after
        // FINISHED it reports the task was already executed.
        if (this.status != Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        this.status = Status.RUNNING;
        UI_HANDLER.post(new UiThread() {
            @Override
            public final void onRun() {
                UserTask.this.onPreExecute();
            }
        });
        // params is stored before submission, so the pool thread sees it when the future starts.
        this.worker.params = params;
        THREAD_POOL.execute(this.future);
        return this;
    }
}
