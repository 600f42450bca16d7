/*
 * Reads the status code and message of a room-list response and hands the "rooms" array, which is
 * null when the key is absent, to HomePageParser.parseRooms. parse and the static parseRoomList
 * give the same result, and null input returns null.
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.room.RoomListModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: RoomListParser
 * @Description:直播间列表解析器
 * 
 * 
 */
public final class RoomListParser implements ResponseParser {

    /*
     * (non-Javadoc)
     * @see com.quavatro.core.parse.ResponseParser#parse(org.json.JSONObject)
     */
    @Override
    public final Object parse(JSONObject jobj) {
        return RoomListParser.parseRoomList(jobj);
    }
    
    public static RoomListModel parseRoomList(JSONObject jobj){
        DLOG.log();
        if (jobj == null)
            return null;

        RoomListModel model = new RoomListModel();

        // status
        model.dm_error = jobj.optInt("dm_error");
        model.error_msg = jobj.optString("error_msg");

        // rooms
        JSONArray rooms = jobj.optJSONArray("rooms");
        model.rooms = HomePageParser.parseRooms(rooms);

        return model;
    }

}
