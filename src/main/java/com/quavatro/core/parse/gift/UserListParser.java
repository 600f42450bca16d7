/*
 * Parses the contributors array of a response into UserModel objects, passing each element whole
 * to UserParser.parseUser.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserListParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parseList(resp);
    }

    public static ArrayList<UserModel> parseList(JSONObject json) {
        DLOG.log();

        ArrayList<UserModel> users = null;
        // Null input, a missing contributors array or an empty one all return null rather than an
        // empty list.
        if (null != json) {
            JSONArray usersJSON = json.optJSONArray("contributors");
            if (null != usersJSON && usersJSON.length() > 0) {
                UserModel user = null;
                JSONObject itemJSON = null;
                users = new ArrayList<UserModel>();
                for (int i = 0, len = usersJSON.length(); i < len; i++) {
                    try {
                        // A non-object element throws; the per-element catch skips it and parsing
                        // continues.
                        itemJSON = usersJSON.getJSONObject(i);
                        user = UserParser.parseUser(itemJSON);
                        users.add(user);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return users;
    }
}
