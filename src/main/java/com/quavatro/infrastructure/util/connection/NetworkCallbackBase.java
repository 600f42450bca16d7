package com.quavatro.infrastructure.util.connection;

/**
 * base class of network callbacks
 */
public abstract class NetworkCallbackBase {
}
