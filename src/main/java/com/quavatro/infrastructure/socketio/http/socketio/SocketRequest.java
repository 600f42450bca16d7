package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * socket.io 0.9 handshake address: host (with its scheme) and the query sent with every request.
 */
public final class SocketRequest
{
    private final String host;
    private final String query;
    private String url;
    
    public SocketRequest(String host, String query)
    {
        this.host = host;
        this.query = query;
    }
    
    /**
     * Builds http://host/socket.io/1/?query.
     */
    public final void prepare()
    {
        url = host + "/socket.io/1/?" + query;
    }
    
    public final String getUrl()
    {
        return url;
    }
}
