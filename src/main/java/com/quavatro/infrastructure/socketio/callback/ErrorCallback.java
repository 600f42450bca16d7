package com.quavatro.infrastructure.socketio.callback;

/**
 * Transport failure report. A transport that is closed reports a null exception.
 */
public interface ErrorCallback
{
    void onError(Exception e);
}
