package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * Message packet (3). ack is non-null when the server asked for an acknowledgement.
 */
public interface StringCallback
{
    void onString(String message, JsonArrayCallback ack);
}
