package com.quavatro.infrastructure.socketio.future;

/**
 * Future of a socket operation. It completes once, with a result or an exception; cancel only
 * takes effect while it is still pending.
 */
public class SocketFuture<T> implements ListenableFuture<T>
{
    private boolean done;
    private boolean cancelled;
    private Exception exception;
    private T result;
    
    @Override
    public synchronized boolean cancel()
    {
        if (done)
        {
            return false;
        }
        
        done = true;
        cancelled = true;
        
        return true;
    }
    
    /**
     * @return false when the future was already completed or cancelled.
     */
    public synchronized boolean setComplete(Exception e, T value)
    {
        if (done)
        {
            return false;
        }
        
        done = true;
        exception = e;
        result = value;
        
        return true;
    }
}
