/*
 * Adapts a ResponseParser into a JsonHandler: consume parses the incoming JSON and passes the
 * typed result straight to onResult.
 */
package com.quavatro.core.b.callback;

import com.quavatro.core.parse.ResponseParser;

import org.json.JSONObject;

public abstract class ParsedResultHandler<T> extends JsonHandler {
    private ResponseParser<T> parser;

    public ParsedResultHandler(ResponseParser klass) {
        parser = klass;
    }

    /**
     * Final, so every subclass goes through the parser and supplies only onResult.
     */
    @Override
    public final void consume(JSONObject json) {
        T result = parser.parse(json);
        onResult(result);
    }

    public abstract void onResult(T result);
}
