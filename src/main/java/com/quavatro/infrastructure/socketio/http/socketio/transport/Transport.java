/*
 * Common contract for the WebSocket and long-polling transports. Callers send text, receive each
 * incoming message through a Listener, and use isWebSocket to tell the two kinds apart.
 */
package com.quavatro.infrastructure.socketio.http.socketio.transport;

import com.quavatro.infrastructure.socketio.AsyncServer;
import com.quavatro.infrastructure.socketio.callback.ErrorCallback;

public interface Transport
{
    void close();
    
    AsyncServer getServer();
    
    boolean isConnected();
    
    boolean isWebSocket();
    
    void send(String text);
    
    void setErrorCallback(ErrorCallback callback);
    
    void setListener(Listener listener);
    
    interface Listener
    {
        void onMessage(String message);
    }
}
