/*
 * Turns the states array of a response into an ArrayList of UserStateModel, one per element,
 * through UserStateParser.parseState.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserStateModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 解析用户状态列表
 */
public final class UserStateListParser implements ResponseParser {
    @Override
    public final Object parse(JSONObject json) {
        return parseStates(json);
    }

    public static ArrayList<UserStateModel> parseStates(JSONObject json) {
        DLOG.log();
        // The list exists before the null check, so null input or a missing or empty states array
        // gives an empty list.
        ArrayList<UserStateModel> list = new ArrayList<UserStateModel>();

        if (json == null) {

        } else {

            JSONArray statesJSON = json.optJSONArray("states");

            if (statesJSON != null) {
                if (statesJSON.length() > 0) {
                    int len = statesJSON.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item_json = null;
                        // optJSONObject returns null for a non-object element, and
                        // parseState(null) returns null, so such elements appear as null entries.
                        // For example, [obj, 5] gives [model, null].
                        item_json = statesJSON.optJSONObject(i);
                        list.add(UserStateParser.parseState(item_json));
                    }
                }
            }
        }

        return list;
    }

}
