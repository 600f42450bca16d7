/*
 * Turns the "rooms" array into RoomModel lists in two ways, both through RoomParser.parseRoom.
 * parse returns null for a missing or empty array and keeps null models, while the static
 * parseRooms returns null only for a missing array, gives an empty list for an empty one and drops
 * null models. parseRoom yields null for a missing object or an id of 0, which is where those
 * nulls come from.
 */
package com.quavatro.core.room;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析房间列表.
 *
 */
public final class RoomListParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject jsonObj) {
        DLOG.log();
        if (jsonObj == null) {
            return null;
        }

        final JSONArray jsonArray;
        jsonArray = jsonObj.optJSONArray("rooms");

        List<RoomModel> resultList = null;
        // An empty array leaves resultList null here, unlike parseRooms.
        if (jsonArray != null && jsonArray.length() > 0) {
            final int size = jsonArray.length();
            resultList = new ArrayList<RoomModel>();

            for (int i = 0; i < size; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                RoomModel model = RoomParser.parseRoom(obj);

                // Null models are added as they are, so positions in the list match array indexes.
                resultList.add(model);
            }
        }
        return resultList;
    }

    /**
     * 解析房间列表.
     */
    public static ArrayList<RoomModel> parseRooms(JSONObject jsonObj) {

        if (jsonObj == null) {
            return null;
        }

        final JSONArray jsonArray;
        ArrayList<RoomModel> roomList = null;

        jsonArray = jsonObj.optJSONArray("rooms");
        // Allocated before the array check so that an empty array returns an empty list; a missing
        // array still returns null below.
        roomList = new ArrayList<RoomModel>();

        if (jsonArray != null) {
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                RoomModel model = null;

                JSONObject obj = jsonArray.optJSONObject(i);
                model = RoomParser.parseRoom(obj);
                // Rooms that parseRoom rejects are left out, so the list can be shorter than the
                // array.
                if (model != null) {
                    roomList.add(model);
                }
            }
        } else {
            return null;
        }
        return roomList;
    }

}
