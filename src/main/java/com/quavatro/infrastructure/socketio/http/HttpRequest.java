package com.quavatro.infrastructure.socketio.http;

import com.quavatro.infrastructure.socketio.http.body.StringBody;

/**
 * A request for HttpClient2: method, URL and an optional text body.
 */
public abstract class HttpRequest
{
    private final String method;
    private final String url;
    private StringBody body;
    
    protected HttpRequest(String method, String url)
    {
        this.method = method;
        this.url = url;
    }
    
    public final String getMethod()
    {
        return method;
    }
    
    public final String getUrl()
    {
        return url;
    }
    
    public final StringBody getBody()
    {
        return body;
    }
    
    public final void setBody(StringBody body)
    {
        this.body = body;
    }
}
