/*
 * Maps a room JSON object onto a RoomModel, nesting the creator through UserParser and keeping the
 * first "property" element as a string. The static parseRoom is what the list, rank and friend
 * parsers call; parse only forwards to it.
 */
package com.quavatro.core.room;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析房间数据.
 *
 */
public final class RoomParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject jsonParent) {
        return parseRoom(jsonParent);
    }

    public static RoomModel parseRoom(JSONObject objJson) {
        RoomModel result = null;
        // An absent or zero id means "no room": null is returned, and other parsers rely on that
        // to filter out rooms.
        if (objJson == null || objJson.optInt("id") == 0) {
            return null;
        }

        result = new RoomModel();
        result.id = objJson.optInt("id");
        result.name = objJson.optString("name");
        result.displayId = objJson.optInt("room_number");
        result.notice = objJson.optString("anno");
        result.desc = objJson.optString("desc");
        result.image = objJson.optString("image");
        result.limitNum = objJson.optInt("limit");
        result.onlineNum = objJson.optInt("online_users");
        // Defaults to false when absent, the same as the plain optBoolean default.
        result.special = objJson.optBoolean("special", false);
        result.isEncrypt = objJson.optBoolean("is_encrypt");
        result.password = objJson.optString("password");
        result.richer = objJson.optInt("richer");
        result.areaCode = objJson.optString("area");
        result.video = objJson.optInt("video");

        final JSONObject hostObj = objJson.optJSONObject("creator");
        UserModel userModel = UserParser.parseUser(hostObj);
        result.host = userModel;

        // Only the first element is kept, turned into a string by concatenation; for example
        // ["hot","new"] gives "hot" and [3] gives "3". A missing or empty array leaves property
        // unassigned.
        JSONArray property = objJson.optJSONArray("property");//房间属性
        if (property != null) {
            if (property.length() > 0) {
                result.property = property.opt(0) + "";
            }
        }

        return result;
    }
}
