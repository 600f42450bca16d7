/*
 * Starts a maximum-priority thread that prepares and runs an Android Looper. The constructor
 * blocks on a shared lock until run has published the Looper, so getLooper returns a non-null
 * Looper once construction finishes.
 */
package com.quavatro.infrastructure.engine;

import android.os.Looper;

public final class LooperThread implements Runnable {
    private final Object lock = new Object();
    private Looper looper;

    public LooperThread(String name) {
        Thread worker = new Thread(null, this, name);
        // 10 equals Thread.MAX_PRIORITY.
        worker.setPriority(10);
        worker.start();
        // Block until the new thread has prepared its Looper.
        synchronized (this.lock) {
            while (this.looper == null) {
                try {
                    // Interrupts are swallowed and the loop re-checks looper, so the constructor
                    // keeps waiting.
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public final Looper getLooper() {
        return this.looper;
    }

    public final void run() {
        synchronized (this.lock) {
            Looper.prepare();
            this.looper = Looper.myLooper();
            // The Looper is set before notifyAll under the same lock, so the woken constructor
            // sees it.
            this.lock.notifyAll();
        }
        // Blocks this thread dispatching messages until the Looper quits.
        Looper.loop();
    }
}
