/*
 * Receives a named event together with its JSON payload through one callback method.
 */
package com.quavatro.core.b.callback;

import org.json.JSONObject;

public interface JsonCallback {
    public abstract void onEvent(String event, JSONObject json);
}
