/*
 * Turns a room search response into a SearchModel holding the total count, a match flag and a room
 * list. RoomListParser reads the room list from the same object, and null input gives null.
 */
package com.quavatro.core.search;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.room.RoomListParser;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * 搜索房间信息解析器
 */
public final class RoomSearchParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        DLOG.log();

        SearchModel models = null;
        if (json == null) {
        } else {
            models = new SearchModel();
            models.total = json.optInt("total");
            // match is true only for the integer 1; a missing key reads as 0, which gives false.
            models.match = (json.optInt("match") == 1);
            models.list = RoomListParser.parseRooms(json);
        }
        return models;
    }

}
