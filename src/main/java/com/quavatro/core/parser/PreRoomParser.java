/*
 * Maps the room-entry response to a PreRoomModel: a status code that reads as -1 when missing, its
 * message, two strings from "cfg", and the "info" object parsed by RoomParser. Only null input
 * returns null; a nonzero code still yields a model with whatever fields are present.
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.room.RoomParser;
import com.quavatro.data.model.room.PreRoomModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * @ClassName: PreRoomParser
 * @Description:直播间解析器
 *
 */
public final class PreRoomParser implements ResponseParser {

    /*
     * (non-Javadoc)
     * @see com.quavatro.core.parse.ResponseParser#parse(org.json.JSONObject)
     */
    @Override
    public final Object parse(JSONObject jobj) {
        DLOG.log();
        if (jobj == null)
            return null;

        PreRoomModel model = new PreRoomModel();

        // status
        model.errorCode = jobj.optInt("dm_error",-1);
        model.errorMsg = jobj.optString("error_msg","");

        JSONObject config = jobj.optJSONObject("cfg");
        if (config != null) {
            model.sio = config.optString("sio");
            model.aud = config.optString("aud");
        }

        JSONObject os = jobj.optJSONObject("info");
        if (os != null) {
            model.room = new RoomParser().parseRoom(os);
        }

        return model;
    }

}
