/*
 * Turns a JSON response object into a result of type T.
 */
package com.quavatro.core.parse;

import org.json.JSONObject;

public interface ResponseParser<T> {
    public T parse(JSONObject resp);
}
