/*
 * Turns a pulled page of private chat messages into a GenericsModel whose k holds the paging state
 * (the "next" flag and "key") and whose list holds one MessageModel per entry of "msgs". Each
 * entry's nested "msg" body is read according to its type: audio fills a VoiceModel, text copies
 * its content, and any other type gets empty content. The sender comes from "peer_info", built by
 * hand when peer_type is 0 and handed to UserParser.parseUser otherwise.
 */
package com.quavatro.core.message;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.data.model.message.MessagePullModel;
import com.quavatro.data.model.message.VoiceModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析私信.
 *
 */
public final class ChatMessageParser implements ResponseParser {
    private final String channel = "chat.message";

    public ChatMessageParser() {
    }

    @Override
    public final Object parse(JSONObject json) {
        DLOG.log();
        // Stays null only for null input; every other path returns a model with at least the
        // paging part filled.
        GenericsModel<MessagePullModel, MessageModel> result = null;
        if (json == null)
            return result;

        final JSONArray messsageJsonArray;
        result = new GenericsModel<MessagePullModel, MessageModel>();

        final MessagePullModel messagePullModel = new MessagePullModel();
        // The opt getters fall back to false and an empty string, so a response without these keys
        // reads as "no next page" with an empty key.
        messagePullModel.hasNext = json.optBoolean("next");
        messagePullModel.lastKey = json.optString("key");
        result.k = messagePullModel;

        messsageJsonArray = json.optJSONArray("msgs");
        // Without a "msgs" array the caller still gets the paging state, but list is not assigned
        // here.
        if (messsageJsonArray == null) {
            return result;
        }

        result.list = new ArrayList<MessageModel>();
        final int jsonSize = messsageJsonArray.length();
        for (int itemIndex = 0; itemIndex < jsonSize; itemIndex++) {
            final JSONObject itemObject = messsageJsonArray.optJSONObject(itemIndex);

            final MessageModel messageModel = new MessageModel();

            messageModel.messageId = itemObject.optString("id"); // 消息id
            messageModel.time = itemObject.optInt("create_time");
            messageModel.shield = itemObject.optBoolean("shield");

            // A missing peer_type counts as 1, so such entries take the UserParser branch below
            // rather than the hand-built user.
            messageModel.fromType = itemObject.optInt("peer_type", 1);// 消息来源
            final JSONObject messageObject = itemObject.optJSONObject("msg");
            messageModel.type = messageObject.optString("type");

            String peerTypeMessage = "peer_type:" + messageModel.fromType;
            DLOG.log();

            // Audio and unknown types set content to an empty string, so content is a string for
            // every message type, not null.
            if ("audio".equals(messageModel.type)) {
                final VoiceModel voiceModel = new VoiceModel();
                voiceModel.format = messageObject.optString("format");
                voiceModel.link = messageObject.optString("link");
                voiceModel.duration = messageObject.optInt("duration");
                messageModel.voice = voiceModel;
                messageModel.content = "";
            } else if ("text".equals(messageModel.type)) {
                messageModel.content = messageObject.optString("content");
            } else {
                messageModel.content = "";
            }

            final JSONObject fromObject = itemObject.optJSONObject("peer_info");
            // For peer_type 0 only name, image and id are copied into the user; a missing
            // peer_info leaves fromUser null.
            if (messageModel.fromType == 0) {
                UserModel userPull;
                if (fromObject == null) {
                    userPull = null;
                } else {
                    userPull = new UserModel();
                    userPull.nick_name = fromObject.optString("name");
                    userPull.portrait = fromObject.optString("image");
                    userPull.id = fromObject.optInt("id");
                }
                messageModel.fromUser = userPull;
            } else {
                messageModel.fromUser = UserParser.parseUser(fromObject);
            }
            // userId comes from peer_id on its own and is set whether or not a sender user was
            // built.
            messageModel.userId = itemObject.optInt("peer_id");

            result.list.add(messageModel);
        }
        return result;
    }
}
