package com.quavatro.infrastructure.socketio.http.socketio;

import com.quavatro.infrastructure.socketio.future.SocketFuture;
import com.quavatro.infrastructure.socketio.http.HttpClient2;

/**
 * A socket.io 0.9 client session. Its callbacks run on the AsyncServer thread.
 */
public final class SocketSession
{
    final SocketConnection connection;
    final ConnectCallback connectCallback;
    final SocketFuture<SocketSession> future;
    
    /** set once the first connect succeeded */
    volatile boolean connected;
    /** set while a connected session has lost its connection */
    volatile boolean disconnected;
    
    volatile DisconnectCallback disconnectCallback;
    volatile ErrorCallback errorCallback;
    volatile ExceptionCallback exceptionCallback;
    volatile JsonObjectCallback jsonCallback;
    volatile ReconnectCallback reconnectCallback;
    volatile StringCallback stringCallback;
    
    /**
     * Handshakes and opens a transport in the background; callback gets the outcome. Cancelling
     * the returned future before that ends the session without a callback.
     */
    public static SocketFuture<SocketSession> connect(HttpClient2 client, SocketRequest request, ConnectCallback callback)
    {
        final SocketConnection connection = new SocketConnection(client, request);
        
        SocketFuture<SocketSession> future = new SocketFuture<SocketSession>()
        {
            @Override
            public boolean cancel()
            {
                if (!super.cancel())
                {
                    return false;
                }
                
                connection.disconnect();
                
                return true;
            }
        };
        
        connection.session = new SocketSession(connection, callback, future);
        connection.reconnect();
        
        return future;
    }
    
    private SocketSession(SocketConnection connection, ConnectCallback callback, SocketFuture<SocketSession> future)
    {
        this.connection = connection;
        this.connectCallback = callback;
        this.future = future;
    }
    
    public final boolean isConnected()
    {
        return connected && !disconnected && connection.isConnected();
    }
    
    /**
     * Ends the session: sends the disconnect packet, closes the transport and stops reconnecting.
     */
    public final void disconnect()
    {
        connection.disconnect();
    }
    
    /**
     * Sends a message packet (3); ack, when given, receives the server's acknowledgement.
     */
    public final void send(String message, JsonArrayCallback ack)
    {
        connection.emitRaw(3, message, ack);
    }
    
    public final void setDisconnectCallback(DisconnectCallback callback)
    {
        disconnectCallback = callback;
    }
    
    public final void setErrorCallback(ErrorCallback callback)
    {
        errorCallback = callback;
    }
    
    public final void setExceptionCallback(ExceptionCallback callback)
    {
        exceptionCallback = callback;
    }
    
    public final void setJsonCallback(JsonObjectCallback callback)
    {
        jsonCallback = callback;
    }
    
    public final void setReconnectCallback(ReconnectCallback callback)
    {
        reconnectCallback = callback;
    }
    
    public final void setStringCallback(StringCallback callback)
    {
        stringCallback = callback;
    }
}
