package com.quavatro.infrastructure.socketio.http.socketio;

import org.json.JSONArray;

/**
 * Acknowledgement. Passed to send, it gets the server's ack arguments (null when the ack has
 * none); passed to StringCallback, calling it acknowledges the received message, with arguments
 * or null.
 */
public interface JsonArrayCallback
{
    void acknowledge(JSONArray arguments);
}
