/*
 * Adds a parsing step to successful responses: the JSON object goes to the given parser, and its
 * result goes to onSuccess with the original flags.
 */
package com.quavatro.core.http;

import com.quavatro.core.parse.ResponseParser;

import org.json.JSONObject;

/**
 * 自动解析的回调
 */
public abstract class ParsedCallback<T> extends BaseCallback {
    
    private ResponseParser<T> parser;
    
    public ParsedCallback(ResponseParser<T> parser) {
        super();
        this.parser = parser;
    }

    @Override
    public final void onJson(JSONObject json, int flags) {
        onSuccess(parser.parse(json), flags);
    }
    
    /**
     * 成功
     */
    public abstract void onSuccess(T t, int flags);

}
