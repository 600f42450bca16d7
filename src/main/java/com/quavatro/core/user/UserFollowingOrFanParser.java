/*
 * Maps one relation entry to a UserFollowingOrFanModel holding the relation string and the nested
 * user. The fans, followings and relation list parsers all share the static parseFollowingOrFan.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserFollowingOrFanModel;

import org.json.JSONObject;

/**
 * 
 * 用户关注/粉丝通用解析器
 * 
 */
public final class UserFollowingOrFanParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parseFollowingOrFan(json);
    }

    /**
     * 解析关注或粉丝模型
     */
    public static UserFollowingOrFanModel parseFollowingOrFan(JSONObject json) {
        UserFollowingOrFanModel model = null;

        if (json == null) {

        } else {
            model = new UserFollowingOrFanModel();
            model.relation = json.optString("relation");
            // A missing user key gives null here, and so a null model.user, while relation is
            // still set.
            JSONObject user_json = json.optJSONObject("user");
            model.user = UserParser.parseUser(user_json);
        }

        return model;
    }

}
