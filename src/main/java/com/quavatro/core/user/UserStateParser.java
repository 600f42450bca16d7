/*
 * Maps one user state object to a UserStateModel holding the user id, room id, online flag and
 * area, and null gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserStateModel;

import org.json.JSONObject;

/** 
 * 解析用户状态模型
 */
public final class UserStateParser implements ResponseParser{
    @Override
    public final Object parse(JSONObject json) {
        return parseState(json);
    }

    public static UserStateModel parseState(JSONObject json) {
        UserStateModel model = null;

        if (json == null) {

        } else {
            model = new UserStateModel();
            model.uid = json.optInt("uid");
            // uid and room_id read as 0 and online as false when absent, so a missing key looks
            // the same as a real zero.
            model.room_id = json.optInt("room_id");
            model.online = json.optBoolean("online");
            model.area = json.optString("area");
        }
        return model;
    }
}
