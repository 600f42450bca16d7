/*
 * Maps one push notification payload onto a PushMessageModel, with the static parseMessage usable
 * without an instance and parse forwarding to it; null input gives null.
 */
package com.quavatro.core.message;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.message.PushMessageModel;

import org.json.JSONObject;

/**
 * 解析消息推送.
 *
 */
public final class PushMessageParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parseMessage(json);
    }

    public static PushMessageModel parseMessage(JSONObject json) {
        if (json == null) {
            return null;
        }
        final PushMessageModel notifyModel = new PushMessageModel();
        notifyModel.type = json.optString("type");
        notifyModel.summary = json.optString("abs");
        notifyModel.link = json.optString("link");

        // The nested "msg" object is optional; without it the peer id, peer type, unread count and
        // key are left unassigned.
        final JSONObject jsonMsg = json.optJSONObject("msg");
        if (jsonMsg != null) {
            notifyModel.peerId = jsonMsg.optInt("id");
            notifyModel.peerType = jsonMsg.optInt("type");
            notifyModel.unReadCount = jsonMsg.optInt("msg_unread");
            notifyModel.lastKey = jsonMsg.optString("key");
        }

        return notifyModel;
    }
}
