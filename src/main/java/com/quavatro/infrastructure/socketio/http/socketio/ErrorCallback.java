package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * Error packet (7) sent by the server; gets the packet's data.
 */
public interface ErrorCallback
{
    void onError(String error);
}
