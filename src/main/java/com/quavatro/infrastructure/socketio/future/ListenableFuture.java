package com.quavatro.infrastructure.socketio.future;

/**
 * Result of a pending operation that can be called off.
 */
public interface ListenableFuture<T>
{
    boolean cancel();
}
