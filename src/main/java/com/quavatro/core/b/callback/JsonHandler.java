/*
 * Base for JSON consumers; carries a timestamp and a retry count, both starting at zero.
 */
package com.quavatro.core.b.callback;

import org.json.JSONObject;

public abstract class JsonHandler {
    public long timestamp = 0;
    public int  retryCount = 0;
    public abstract void consume(JSONObject data);
}
