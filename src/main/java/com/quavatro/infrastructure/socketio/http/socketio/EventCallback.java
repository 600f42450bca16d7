package com.quavatro.infrastructure.socketio.http.socketio;

import org.json.JSONArray;

/**
 * Event arguments.
 */
public interface EventCallback
{
    void onEvent(JSONArray arguments);
}
