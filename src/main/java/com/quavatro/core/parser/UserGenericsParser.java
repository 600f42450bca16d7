/*
 * Reads a user-list response into a GenericsModel whose k is the "all" count. The model exists
 * only when the status object "b" is present and its "err" is 0, where a missing "err" also reads
 * as 0; otherwise the result is null. list is assigned only when "us" is a non-empty array, and
 * holds the user from each element's "u" object with its role taken from the sibling "r".
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: UserGenericsParser
 * @Description:泛型用户解析器
 * 
 * 
 */
public final class UserGenericsParser implements ResponseParser {

    /*
     * (non-Javadoc)
     * @see com.quavatro.core.parse.ResponseParser#parse(org.json.JSONObject)
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object parse(JSONObject jobj) {
        DLOG.log();
        GenericsModel<Integer, UserModel> gm = null;
        if (jobj == null) {
            return null;
        }

        JSONObject status = jobj.optJSONObject("b");
        if (status == null) {
            return null;
        }

        if (status.optInt("err") == 0) {
            gm = new GenericsModel<Integer, UserModel>();
            gm.k = jobj.optInt("all");

            JSONArray users = jobj.optJSONArray("us");
            if (users != null && users.length() > 0) {
                int len = users.length();
                gm.list = new ArrayList<UserModel>();
                UserParser parser = new UserParser();

                for (int i = 0; i < len; i++) {
                    JSONObject object = users.optJSONObject(i);
                    JSONObject u = object.optJSONObject("u");

                    // Elements without a "u" object are skipped, so the list can be shorter than
                    // "us".
                    if (u != null) {
                        UserModel uObj = parser.parseSimpleUser(u);
                        uObj.role = object.optInt("r");
                        gm.list.add(uObj);
                    }
                }
            }
        }

        return gm;
    }

}
