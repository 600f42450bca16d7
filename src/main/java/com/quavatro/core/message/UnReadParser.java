/*
 * Reads the top-level unread message count and key into an UnReadModel, returning null for null
 * input and 0 or an empty string for absent keys.
 */
package com.quavatro.core.message;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.message.UnReadModel;

import org.json.JSONObject;

/**
 * 解析未读消息数.
 *
 */
public final class UnReadParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        UnReadModel unReadModel = new UnReadModel();
        unReadModel.lastKey = json.optString("key");
        unReadModel.unReadCount = json.optInt("msg_unread");
        return unReadModel;
    }
}
