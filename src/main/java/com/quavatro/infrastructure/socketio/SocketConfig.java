package com.quavatro.infrastructure.socketio;

/**
 * Settings handed to a websocket client by its transport. The transport always gives a fresh
 * default one; it carries no values.
 */
public final class SocketConfig
{
}
