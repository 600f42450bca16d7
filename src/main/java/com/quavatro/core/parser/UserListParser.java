/*
 * Reads a user-list response into a List of UserModel, where each element of "us" is itself the
 * user object parsed by UserParser.parseSimpleUser. The result is null for null input, a missing
 * status object "b" or a nonzero "err"; on success the list is always created, so a missing or
 * empty "us" gives an empty list.
 */
package com.quavatro.core.parser;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: UserListParser
 * @Description:用户列表解析器
 * 
 * 
 */
public final class UserListParser implements ResponseParser {

    /*
     * (non-Javadoc)
     * @see com.quavatro.core.parse.ResponseParser#parse(org.json.JSONObject)
     */
    @Override
    public final Object parse(JSONObject jobj) {
        DLOG.log();
        List<UserModel> list = null;
        if (jobj == null) {
            return null;
        }

        JSONObject status = jobj.optJSONObject("b");
        if (status == null) {
            return null;
        }

        if (status.optInt("err") == 0) {
            list = new ArrayList<UserModel>();

            JSONArray users = jobj.optJSONArray("us");
            if (users != null && users.length() > 0) {
                int len = users.length();
                UserParser parser = new UserParser();
                for (int i = 0; i < len; i++) {
                    JSONObject u = users.optJSONObject(i);
                    // Elements that are not JSON objects come back null from optJSONObject and are
                    // skipped.
                    if (u != null) {
                        UserModel uObj = parser.parseSimpleUser(u);
                        list.add(uObj);
                    }
                }
            }
        }

        return list;
    }
}
