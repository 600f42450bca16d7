package com.quavatro.infrastructure.socketio.http.socketio;

import org.json.JSONObject;

/**
 * JSON message packet (4).
 */
public interface JsonObjectCallback
{
    void onJson(JSONObject json);
}
