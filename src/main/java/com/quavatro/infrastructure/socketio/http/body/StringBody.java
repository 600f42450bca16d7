package com.quavatro.infrastructure.socketio.http.body;

import java.nio.charset.Charset;

/**
 * Text request body, sent as UTF-8 plain text.
 */
public final class StringBody
{
    public static final String CONTENT_TYPE = "text/plain;charset=UTF-8";
    
    private final String string;
    
    public StringBody(String string)
    {
        this.string = string;
    }
    
    public final String getContentType()
    {
        return CONTENT_TYPE;
    }
    
    public final byte[] getBytes()
    {
        return string.getBytes(Charset.forName("UTF-8"));
    }
    
    @Override
    public final String toString()
    {
        return string;
    }
}
