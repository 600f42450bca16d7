/*
 * Adapts a WebSocketClient to the Transport interface. Connection state, closing, error reporting
 * and sending pass straight through to the client, and incoming messages reach the listener
 * through a message handler installed on the client.
 */
package com.quavatro.infrastructure.socketio.http.socketio.transport;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.AsyncServer;
import com.quavatro.infrastructure.socketio.SocketConfig;
import com.quavatro.infrastructure.socketio.callback.ErrorCallback;
import com.quavatro.infrastructure.socketio.http.WebSocketClient;

//websocket
public final class SocketTransport implements Transport
{
    private WebSocketClient client;
    private Transport.Listener listener;
    
    public SocketTransport(WebSocketClient webSocketClient)
    {
        client = webSocketClient;
        
        SocketConfig socketConfig = new SocketConfig();
        
        // A new SocketConfig is set on the client before any other call is made through this
        // transport.
        client.setConfig(socketConfig);
    }
    
    @Override
    public final boolean isConnected()
    {
        return client.isConnected();
    }
    
    @Override
    public final void setErrorCallback(ErrorCallback callback)
    {
        client.setErrorCallback(callback);
    }
    
    @Override
    public final void close()
    {
        client.close();
    }
    
    @Override
    public final AsyncServer getServer()
    {
        return client.getServer();
    }
    
    @Override
    public final void send(String data)
    {
        String str = new StringBuilder("message:").append(data).toString();
        
        DLOG.log();
        
        // The text is sent unchanged, with no framing added.
        client.send(data);
    }
    
    @Override
    public final void setListener(final Transport.Listener listener)
    {
        // Setting the same listener again does nothing, so the installed handler is kept; a null
        // listener removes the handler, and messages stop being forwarded.
        if (this.listener != listener)
        {
            if (listener == null)
            {
                this.client.setMessageHandler((WebSocketClient.MessageHandler)null);
            }
            else
            {
                // The handler forwards each message to the listener captured here, which is the
                // same one stored in the field below.
                client.setMessageHandler(new WebSocketClient.MessageHandler()
                {
                    @Override
                    public final void onMessage(String message)
                    {
                        listener.onMessage(message);
                    }
                });
            }
            
            this.listener = listener;
        }
    }
    
    @Override
    public final boolean isWebSocket()
    {
        return true;
    }
}
