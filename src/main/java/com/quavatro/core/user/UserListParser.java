/*
 * Turns the users array of a response into an ArrayList of UserModel, one per object element,
 * through UserParser.parseUser.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析简略用户列表
 * 
 */
public final class UserListParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parseUsers(json);
    }

    /**
     * 解析用户列表
     */
    private static ArrayList<UserModel> parseUsers(JSONObject json) {
        DLOG.log();
        // The list is created before the null check, so null input, a missing users key or an
        // empty array all give an empty list, never null.
        ArrayList<UserModel> list = new ArrayList<UserModel>();

        if (json == null) {

        } else {
            JSONArray jArray = json.optJSONArray("users");
            if (jArray != null) {
                if (jArray.length() > 0) {
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // A non-object element makes getJSONObject throw, so it is printed and
                        // skipped while later elements still parse.
                        try {
                            list.add(UserParser.parseUser(jArray.getJSONObject(i)));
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
