/*
 * Turns a user search response into a SearchModel of UserModel entries, with the total, a match
 * flag and one user per element of the users array, each built by UserParser.parseUser. parse only
 * delegates to the static helper, and null input gives null.
 */
package com.quavatro.core.search;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索用户解析器
 * 
 */
public final class UserSearchParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parseUsers(json);
    }

    private static SearchModel<UserModel> parseUsers(JSONObject json) {
        DLOG.log();

        SearchModel<UserModel> models = null;

        if (json == null) {
        } else {
            models = new SearchModel<UserModel>();
            models.total = json.optInt("total");
            // Only the integer 1 sets match; a missing or non-numeric value reads as 0 and gives
            // false.
            models.match = (json.optInt("match") == 1);
            JSONArray jArray = json.optJSONArray("users");
            // When users is missing or empty, list is never assigned, so the model keeps whatever
            // value it starts with.
            if (jArray != null) {
                if (jArray.length() > 0) {
                    ArrayList<UserModel> list = new ArrayList<UserModel>();
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // An element that is not a JSON object makes getJSONObject throw, so it is
                        // printed and skipped while later elements still parse, and the list can
                        // be shorter than the array.
                        try {
                            list.add(UserParser.parseUser(jArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    models.list = list;
                }
            }
        }
        return models;
    }

}
