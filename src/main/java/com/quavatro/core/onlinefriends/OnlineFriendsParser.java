/*
 * Builds the list of online friends, pairing for each entry of "friends" a user from UserParser
 * and a room from RoomParser. Null input gives null, while a missing or empty array gives an empty
 * list.
 */
package com.quavatro.core.onlinefriends;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.room.RoomParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.onlinefriends.OnlineFriendsModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析在线好友列表
 */
public final class OnlineFriendsParser implements ResponseParser {
    private static String tag = "OnlineFriendsParser";

    @Override
    public final Object parse(JSONObject json) {
        DLOG.log();

        if (json == null) {
            return null;
        }

        List<OnlineFriendsModel> friendsList = new ArrayList<OnlineFriendsModel>();

        final JSONArray array = json.optJSONArray("friends");
        if (array != null) {
            for (int len = array.length(), i = 0; i < len; i++) {
                OnlineFriendsModel friends = new OnlineFriendsModel();
                JSONObject objJson = array.optJSONObject(i);
                friends.user = UserParser.parseUser(objJson.optJSONObject("user"));
                friends.room = RoomParser.parseRoom(objJson.optJSONObject("room"));
                // An entry is kept only when both parts parsed; RoomParser.parseRoom returns null
                // for a missing room or an id of 0, so friends not in a valid room are dropped.
                if (friends.user != null && friends.room != null)
                    friendsList.add(friends);
            }
        }

        return friendsList;
    }
}
