package com.quavatro.infrastructure.socketio.http.socketio;

/**
 * An incoming packet could not be handled (bad JSON, or a callback threw).
 */
public interface ExceptionCallback
{
    void onException(Exception ex);
}
