package com.quavatro.infrastructure.socketio.http;

/**
 * GET request, used for the socket.io handshake and for the long-polling reads.
 */
public final class HandshakeRequest extends HttpRequest
{
    public HandshakeRequest(String url)
    {
        super("GET", url);
    }
}
