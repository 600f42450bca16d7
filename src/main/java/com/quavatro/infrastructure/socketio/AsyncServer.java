package com.quavatro.infrastructure.socketio;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Event loop of the socket.io client: one background thread runs posted tasks in order. Request
 * replies, socket packets and the session callbacks are all delivered on it.
 */
public final class AsyncServer
{
    private static AsyncServer defaultServer;
    
    private final ScheduledExecutorService loop;
    
    public static synchronized AsyncServer getDefault()
    {
        if (defaultServer == null)
        {
            defaultServer = new AsyncServer("AsyncServer");
        }
        
        return defaultServer;
    }
    
    public AsyncServer(final String name)
    {
        loop = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable, name);
                
                thread.setDaemon(true);
                
                return thread;
            }
        });
    }
    
    public final void post(Runnable runnable)
    {
        loop.execute(runnable);
    }
    
    public final void postDelayed(Runnable runnable, long delay)
    {
        loop.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
