/*
 * Builds a GenericsModel from a queue response: k holds the "crc" integer and list one
 * SequenceModel per element of the "seq" array, in array order. The list is always created, so a
 * missing or empty array gives an empty list; only null input returns null.
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.room.SequenceModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SequenceParser
 * @Description:上麦列表解析器
 * 
 * 
 */
public final class SequenceParser implements ResponseParser {

    /*
     * (non-Javadoc)
     * @see com.quavatro.core.parse.ResponseParser#parse(org.json.JSONObject)
     */
    @Override
    public final Object parse(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }

        GenericsModel<Integer, SequenceModel> model = new GenericsModel<Integer, SequenceModel>();
        model.list = new ArrayList<SequenceModel>();

        JSONArray users = jobj.optJSONArray("seq");
        model.k = jobj.optInt("crc");
        DLOG.log();
        // One UserParser serves every entry in the loop.
        UserParser parser = new UserParser();
        if (users != null && users.length() > 0) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject userObj = users.optJSONObject(i);
                SequenceModel sequece = new SequenceModel();
                // A missing "sid" or "dur" reads as 0 and a missing "st" as an empty string.
                sequece.id = userObj.optInt("sid");
                sequece.user = parser.parseSimpleUser(userObj.optJSONObject("u"));
                sequece.acco = AccoParser.parseCompact(userObj.optJSONObject("sg"));
                sequece.status = userObj.optString("st");
                sequece.duration = userObj.optInt("dur");
                model.list.add(sequece);
            }
        }
        return model;
    }

}
