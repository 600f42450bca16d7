/*
 * Parses one page of a user's fans into a UserFollowingOrFanListModel with total, start and one
 * entry per element of fans, each built by UserFollowingOrFanParser.parseFollowingOrFan. The fans
 * are stored in the model's followings field, the same field the followings parser fills, so both
 * pages share one model type.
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
 * 用户粉丝列表解析器
 * 
 */
public final class UserFansListParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parseFansList(json);
    }

    /**
     * 解析粉丝列表
     */
    private static UserFollowingOrFanListModel parseFansList(JSONObject json) {
        DLOG.log();
        UserFollowingOrFanListModel model = null;

        if (json == null) {

        } else {
            model = new UserFollowingOrFanListModel();
            model.total = json.optInt("total");
            // start and total both read as 0 when absent.
            model.start = json.optInt("start");
            JSONArray jArray = json.optJSONArray("fans");
            // If fans is missing or empty, followings is never assigned.
            if (jArray != null) {
                if (jArray.length() > 0) {
                    ArrayList<UserFollowingOrFanModel> list = new ArrayList<UserFollowingOrFanModel>();
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // A non-object element makes getJSONObject throw; its stack trace is
                        // printed and the element is left out, so the list may be shorter than the
                        // array.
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
