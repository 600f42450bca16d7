/*
 * Maps one room JSON object to a LiveModel: id, mode, sequence id and status, then an optional
 * publisher parsed by UserParser and two optional compact entries parsed by AccoParser, the one
 * under "isg" flagged as inserted. parse hands off to the static parseLiveModel, so both give the
 * same result, and null input gives null.
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * @ClassName: LiveModelParser
 * @Description:直播间数据解析器
 *
 */
public final class LiveModelParser implements ResponseParser {

    /*
     * (non-Javadoc)
     * @see com.quavatro.core.parse.ResponseParser#parse(org.json.JSONObject)
     */
    @Override
    public final Object parse(JSONObject jobj) {
        return LiveModelParser.parseLiveModel(jobj);
    }
    
    /**
     * @Title: parseLiveModel
     * @Description: 解析直播间
     */
    public static LiveModel parseLiveModel(JSONObject jobj){
        if(jobj==null)
            return null;
        LiveModel room = new LiveModel();

        // room info
        room.id = jobj.optInt("id");
        // A missing "mode" reads as "", and trimming plus lowercasing lets callers compare it
        // against fixed lowercase values.
        room.mode = jobj.optString("mode", "").trim().toLowerCase();
        room.sequenceId = jobj.optInt("sid");
        room.stat = jobj.optString("stat").toLowerCase();

        // publisher
        JSONObject pub = jobj.optJSONObject("pub");
        DLOG.log();
        if (pub != null) {
            room.publisher = new UserParser().parseSimpleUser(pub);
        }

        // acco
        JSONObject acco = jobj.optJSONObject("sg");
        if(acco!=null){
            room.acco = AccoParser.parseCompact(acco);
        }
        
        JSONObject insertedAcco = jobj.optJSONObject("isg");
        if(insertedAcco!=null){
            room.insertAcco = AccoParser.parseCompact(insertedAcco);
            // The flag marks this entry as coming from "isg" rather than "sg"; it is set only when
            // parseCompact returned an object.
            if(room.insertAcco!=null){
                room.insertAcco.isInserted = true;
            }
        }

        return room;
    }
}
