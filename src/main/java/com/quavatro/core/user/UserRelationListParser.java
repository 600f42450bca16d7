/*
 * Parses the relations array into a plain ArrayList of UserFollowingOrFanModel, each built by
 * UserFollowingOrFanParser.parseFollowingOrFan. It reads none of the total and start fields that
 * the paged list parsers read.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserFollowingOrFanModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表解析器
 */
public final class UserRelationListParser implements ResponseParser {
    @Override
    public final Object parse(JSONObject json) {
        return parseRelations(json);
    }

    public static ArrayList<UserFollowingOrFanModel> parseRelations(JSONObject json) {
        ArrayList<UserFollowingOrFanModel> list = null;
        if (json == null) {
        } else {
            // Null input gives null, but any other input gives a list, which is empty when
            // relations is missing or empty.
            list = new ArrayList<UserFollowingOrFanModel>();

            JSONArray relations_json = json.optJSONArray("relations");
            if (relations_json != null) {
                if (relations_json.length() > 0) {
                    int len = relations_json.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item_json = null;
                        try {
                            // A non-object element throws here before add runs, so it is printed
                            // and skipped while the loop continues.
                            item_json = relations_json.getJSONObject(i);
                            list.add(UserFollowingOrFanParser.parseFollowingOrFan(item_json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return list;
    }
}
