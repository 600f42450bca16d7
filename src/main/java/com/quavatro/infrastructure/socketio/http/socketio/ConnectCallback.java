package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * End of SocketSession.connect: the session, or the exception of a failed first connect.
 */
public interface ConnectCallback
{
    void onConnectCompleted(Exception ex, SocketSession session);
}
