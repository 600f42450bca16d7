package com.quavatro.infrastructure.socketio.http;

/**
 * POST request; the transports send their packets with it.
 */
public final class PostRequest extends HttpRequest
{
    public PostRequest(String url)
    {
        super("POST", url);
    }
}
