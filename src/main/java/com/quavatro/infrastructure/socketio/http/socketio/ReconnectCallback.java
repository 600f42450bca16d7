package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * The session is connected again after a lost connection.
 */
public interface ReconnectCallback
{
    void onReconnect();
}
