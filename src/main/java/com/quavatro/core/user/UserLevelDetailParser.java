/*
 * Reads one level detail block (level, ratio and distance) into a UserLevelDetailModel.
 * UserLevelParser calls the static parseLevelDetail once for each of its three blocks, and null
 * gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserLevelDetailModel;

import org.json.JSONObject;

/**
 * 自定义的用户等级详情解析器
 */
public final class UserLevelDetailParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {

        return parseLevelDetail(json);
    }

    /**
     * 等级详情解析
     */
    public static UserLevelDetailModel parseLevelDetail(JSONObject json) {
        UserLevelDetailModel model = null;

        if (json == null) {

        } else {
            model = new UserLevelDetailModel();
            model.level = json.optInt("level");
            // ratio is read through optInt, so a fractional value such as 0.5 becomes 0, while
            // distance is kept as a string.
            model.ratio = json.optInt("ratio");
            model.distance = json.optString("distance");
        }

        return model;
    }

}
