/*
 * Adds a weakly held Callback and Listener to UserTask, so a pending task does not keep them
 * reachable. The pre-execute, progress and post-execute hooks read the references through the two
 * private getters. Those getters return null when a reference is unset or its referent has been
 * garbage collected, so every hook must tolerate a missing callback or listener.
 */
package com.quavatro.infrastructure.engine;

import java.lang.ref.WeakReference;

public abstract class CallbackTask<Params, Progress, Result> extends UserTask<Params, Progress, Result> {
    /**
     * Protected so subclasses can assign it; it is the only reference whose null check happens
     * before reading.
     */
    protected WeakReference<Callback<Progress, Result>> callbackRef;
    private WeakReference<Listener<Progress, Result>> listenerRef;

    public interface Callback<Progress, Result> {
        boolean isHandled();
    }

    public interface Listener<Progress, Result> {
    }

    private Callback<Progress, Result> getCallback() {
        if (this.callbackRef != null) {
            return (Callback) this.callbackRef.get();
        }
        return null;
    }

    private Listener<Progress, Result> getListener() {
        if (this.listenerRef != null) {
            return (Listener) this.listenerRef.get();
        }
        return null;
    }

    public final void onPreExecute() {
        if (this.callbackRef != null) {
            getCallback();
        }
        getListener();
    }

    public final void onProgressUpdate(Progress... values) {
        // The base hook runs first; in UserTask it is empty.
        super.onProgressUpdate(values);
        getCallback();
        getListener();
    }

    /**
     * Left non-final so subclasses can override it; any exception thrown while reading the
     * listener is printed, not rethrown.
     */
    public void onPostExecute(Result result) {
        try {
            if (getListener() != null) {
                getListener();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
