package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * The connection of a connected session was lost (the session then reconnects) or the server
 * ended it; ex is null for an end the server asked for.
 */
public interface DisconnectCallback
{
    void onDisconnect(Exception ex);
}
