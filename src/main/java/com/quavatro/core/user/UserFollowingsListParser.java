/*
 * Parses one page of the users someone follows into a UserFollowingOrFanListModel with total,
 * start and the followings array. UserFollowingOrFanParser turns each element into a
 * UserFollowingOrFanModel. parse only delegates, and null input gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserFollowingOrFanListModel;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户关注列表解析器
 * 
 */
public final class UserFollowingsListParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parseFollowingsList(json);
    }

    /**
     * 解析关注列表
     */
    private static UserFollowingOrFanListModel parseFollowingsList(JSONObject json) {
        DLOG.log();
        UserFollowingOrFanListModel model = null;

        if (json == null) {

        } else {
            model = new UserFollowingOrFanListModel();
            model.total = json.optInt("total");
            model.start = json.optInt("start");
            // A missing or empty followings array leaves model.followings unassigned rather than
            // setting an empty list.
            JSONArray jArray = json.optJSONArray("followings");
            if (jArray != null) {
                if (jArray.length() > 0) {
                    ArrayList<UserFollowingOrFanModel> list = new ArrayList<UserFollowingOrFanModel>();
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // getJSONObject throws for a non-object element, so the exception is
                        // printed and that element is skipped. For example, an array of 3 with one
                        // bad entry gives a list of 2.
                        try {
                            list.add(UserFollowingOrFanParser.parseFollowingOrFan(jArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.followings = list;
                }
            }
        }
        return model;
    }

}
