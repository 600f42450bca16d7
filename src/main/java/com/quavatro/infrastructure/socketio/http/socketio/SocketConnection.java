package com.quavatro.infrastructure.socketio.http.socketio;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.AsyncServer;
import com.quavatro.infrastructure.socketio.http.HandshakeRequest;
import com.quavatro.infrastructure.socketio.http.HttpClient2;
import com.quavatro.infrastructure.socketio.http.WebSocketClient;
import com.quavatro.infrastructure.socketio.http.socketio.transport.PollingTransport;
import com.quavatro.infrastructure.socketio.http.socketio.transport.SocketTransport;
import com.quavatro.infrastructure.socketio.http.socketio.transport.Transport;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connection engine of a SocketSession (socket.io 0.9, protocol 1): handshake, transport choice
 * (xhr-polling when offered, else websocket), packets, the ack table, heartbeat echo and
 * reconnect. It works on the AsyncServer thread; send and disconnect may come from any thread.
 */
final class SocketConnection
{
    /** type:id[+]:endpoint[:data] */
    private static final Pattern PACKET = Pattern.compile("([^:]+):([0-9]+)?(\\+)?:([^:]+)?:?([\\s\\S]*)?");
    
    SocketSession session;
    
    private final HttpClient2 httpClient;
    private final SocketRequest request;
    private final AsyncServer server;
    private volatile Transport transport;
    private volatile boolean closed;
    private boolean connecting;
    private long reconnectDelay = 1000;
    private final AtomicInteger ackCount = new AtomicInteger();
    private final Hashtable<String, JsonArrayCallback> acks = new Hashtable<String, JsonArrayCallback>();
    
    SocketConnection(HttpClient2 httpClient, SocketRequest request)
    {
        this.httpClient = httpClient;
        this.request = request;
        this.server = httpClient.getServer();
    }
    
    boolean isConnected()
    {
        Transport current = transport;
        
        return !closed && current != null && current.isConnected();
    }
    
    void reconnect()
    {
        server.post(new Runnable()
        {
            @Override
            public void run()
            {
                handshake();
            }
        });
    }
    
    void disconnect()
    {
        closed = true;
        
        server.post(new Runnable()
        {
            @Override
            public void run()
            {
                Transport current = transport;
                
                transport = null;
                
                if (current != null)
                {
                    close(current, true);
                }
            }
        });
    }
    
    void emitRaw(int type, String message, JsonArrayCallback ack)
    {
        Transport current = transport;
        
        if (closed || current == null)
        {
            DLOG.log();
            return;
        }
        
        String id = "";
        
        if (ack != null)
        {
            id = String.valueOf(ackCount.incrementAndGet());
            acks.put(id, ack);
            id = id + "+";
        }
        
        current.send(type + ":" + id + "::" + message);
    }
    
    private void handshake()
    {
        if (closed || transport != null || connecting)
        {
            return;
        }
        
        connecting = true;
        
        final String url = request.getUrl();
        
        httpClient.execute(new HandshakeRequest(url + "&t=" + System.currentTimeMillis()), new HttpClient2.ResponseCallback()
        {
            @Override
            public void onCompleted(Exception e, Object response)
            {
                connecting = false;
                
                if (closed)
                {
                    return;
                }
                
                if (e != null)
                {
                    reportDisconnect(e);
                    return;
                }
                
                // sid:heartbeat:close:transports
                String handshake = ((String)response).trim();
                String[] parts = handshake.split(":");
                String sid = parts[0];
                List<String> transports = Arrays.asList(parts.length > 3 ? parts[3].split(",") : new String[0]);
                int queryIndex = url.indexOf('?');
                String base = url.substring(0, queryIndex);
                String query = url.substring(queryIndex);
                
                DLOG.log();
                
                if (transports.contains("xhr-polling"))
                {
                    attach(new PollingTransport(httpClient, base + "xhr-polling/" + sid + query));
                }
                else if (transports.contains("websocket"))
                {
                    connecting = true;
                    
                    httpClient.websocket("ws" + base.substring(4) + "websocket/" + sid + query, new HttpClient2.ResponseCallback()
                    {
                        @Override
                        public void onCompleted(Exception e, Object response)
                        {
                            connecting = false;
                            
                            if (e != null)
                            {
                                if (!closed)
                                {
                                    reportDisconnect(e);
                                }
                            }
                            else if (closed)
                            {
                                ((WebSocketClient)response).close();
                            }
                            else
                            {
                                attach(new SocketTransport((WebSocketClient)response));
                            }
                        }
                    });
                }
                else
                {
                    reportDisconnect(new Exception("no supported transport: " + handshake));
                }
            }
        });
    }
    
    private void attach(final Transport current)
    {
        transport = current;
        reconnectDelay = 1000;
        
        // Packets of a transport that is no longer the current one are ignored.
        current.setListener(new Transport.Listener()
        {
            @Override
            public void onMessage(String message)
            {
                if (transport == current)
                {
                    onPacket(message);
                }
            }
        });
        
        current.setErrorCallback(new com.quavatro.infrastructure.socketio.callback.ErrorCallback()
        {
            @Override
            public void onError(Exception e)
            {
                if (transport != current)
                {
                    return;
                }
                
                transport = null;
                close(current, true);
                
                if (!closed)
                {
                    reportDisconnect(e);
                }
            }
        });
        
        SocketSession s = session;
        
        if (!s.connected)
        {
            // A cancelled connect has already asked for disconnect, which closes this transport.
            if (!s.future.setComplete(null, s))
            {
                return;
            }
            
            s.connected = true;
            
            if (s.connectCallback != null)
            {
                s.connectCallback.onConnectCompleted(null, s);
            }
        }
        else if (s.disconnected)
        {
            s.disconnected = false;
            
            ReconnectCallback callback = s.reconnectCallback;
            
            if (callback != null)
            {
                callback.onReconnect();
            }
        }
    }
    
    /**
     * Drops a transport, telling the server first when sayGoodbye is set. Its listener stays: it
     * ignores packets once the transport is not current.
     */
    private void close(Transport old, boolean sayGoodbye)
    {
        old.setErrorCallback(null);
        
        if (sayGoodbye)
        {
            old.send("0::");
        }
        
        old.close();
    }
    
    /**
     * A first connect that fails ends the session; a connected session reports the loss once and
     * reconnects with a doubling delay.
     */
    private void reportDisconnect(Exception e)
    {
        SocketSession s = session;
        
        DLOG.log();
        
        if (!s.connected)
        {
            closed = true;
            
            if (s.future.setComplete(e, null) && s.connectCallback != null)
            {
                s.connectCallback.onConnectCompleted(e, s);
            }
            
            return;
        }
        
        if (!s.disconnected)
        {
            s.disconnected = true;
            
            DisconnectCallback callback = s.disconnectCallback;
            
            if (callback != null)
            {
                callback.onDisconnect(e);
            }
        }
        
        server.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handshake();
            }
        }, reconnectDelay);
        
        reconnectDelay *= 2;
    }
    
    private JsonArrayCallback acknowledge(final String id)
    {
        if (id == null)
        {
            return null;
        }
        
        return new JsonArrayCallback()
        {
            @Override
            public void acknowledge(JSONArray arguments)
            {
                Transport current = transport;
                
                if (current != null)
                {
                    current.send("6:::" + id + (arguments != null ? "+" + arguments : ""));
                }
            }
        };
    }
    
    private void onPacket(String message)
    {
        Matcher matcher = PACKET.matcher(message);
        
        // Text that is no packet (like the "1" answering a POST) is ignored.
        if (!matcher.matches())
        {
            return;
        }
        
        String type = matcher.group(1);
        String id = matcher.group(2);
        String data = matcher.group(5) != null ? matcher.group(5) : "";
        SocketSession s = session;
        
        try
        {
            if ("0".equals(type))
            {
                // The server ended the session: no reconnect.
                Transport current = transport;
                
                transport = null;
                closed = true;
                close(current, false);
                s.disconnected = true;
                
                DisconnectCallback callback = s.disconnectCallback;
                
                if (callback != null)
                {
                    callback.onDisconnect(null);
                }
            }
            else if ("2".equals(type))
            {
                transport.send("2::");
            }
            else if ("3".equals(type))
            {
                StringCallback callback = s.stringCallback;
                
                if (callback != null)
                {
                    callback.onString(data, acknowledge(id));
                }
            }
            else if ("4".equals(type))
            {
                JsonObjectCallback callback = s.jsonCallback;
                
                if (callback != null)
                {
                    callback.onJson(new JSONObject(data));
                }
            }
            else if ("6".equals(type))
            {
                // <ack id>[+<json array>]
                String[] ack = data.split("\\+", 2);
                JsonArrayCallback callback = acks.remove(ack[0]);
                
                if (callback != null)
                {
                    callback.acknowledge(ack.length == 2 ? new JSONArray(ack[1]) : null);
                }
            }
            else if ("7".equals(type))
            {
                ErrorCallback callback = s.errorCallback;
                
                if (callback != null)
                {
                    callback.onError(data);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionCallback callback = s.exceptionCallback;
            
            if (callback != null)
            {
                callback.onException(e);
            }
        }
    }
}
