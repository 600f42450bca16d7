/*
 * Maps user JSON onto UserModel in three shapes: the full key set in parseUser, the abbreviated
 * keys in parseSimpleUser, and the first entry of a profiles array in parseFirstProfile. parse
 * unwraps a response's user object and hands it to parseUser, which the other parsers in this
 * package also call for nested users. Every method returns null for null input, and missing keys
 * fall back to the org.json defaults of 0, false or an empty string.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析用户模型
 * 
 */
public final class UserParser implements ResponseParser {

	/**
	 * 解析default response
	 */
	@Override
	public final Object parse(JSONObject json) {
		UserModel model = null;
		DLOG.log();
		if (json == null) {
		} else {
			// A response without a user object gives null, not an empty UserModel.
			JSONObject userJSON = json.optJSONObject("user");
			if (userJSON != null) {
				model = parseUser(userJSON);
			}
		}
		return model;
	}

	/**
	 * 解析并返回一个简介个人doc model
	 */
    public static UserModel parseUser(JSONObject json) {
        UserModel model = null;

        if (json == null) {

        } else {
            // Any non-null object yields a model, even one with none of these keys, so null from
            // parseUser only ever means the input was null.
            model = new UserModel();
            model.id = json.optInt("id");
            model.user_id = json.optInt("user_id");
            model.user_name = json.optString("user_name");
            model.nick_name = json.optString("nick_name");
            model.portrait = json.optString("portrait");
            model.homepage_img = json.optString("homepage_img");
            model.description = json.optString("description");
            model.gender = json.optInt("gender");
            model.district = json.optString("district");
            model.birthday = json.optString("birthday");
            model.user_type = json.optInt("user_type");
            model.reason = json.optString("reason");
            model.email = json.optString("email");
            // optBoolean also accepts the strings true and false, and reads any other value as
            // false, for both email_status here and mobile_status below.
            model.email_status = json.optBoolean("email_status");
            model.mobile = json.optString("mobile");
            model.mobile_status = json.optBoolean("mobile_status");
            model.num_followings = json.optInt("num_followings");
            model.num_followers = json.optInt("num_followers");
            model.explevel = json.optInt("explevel");
            model.wealthlevel = json.optInt("wealthlevel");
            model.relation = json.optString("relation");
            model.viplevel = json.optInt("viplevel");
        }
        return model;
    }

    /**
     * 解析使用缩写键名的简略用户信息
     */
    public static UserModel parseSimpleUser(JSONObject json) {
        UserModel model = null;

        if (json == null) {

        } else {
            // Only the fields listed here are set; user_name, email, mobile and the rest keep the
            // UserModel defaults. isGuest is filled here but never by parseUser.
            model = new UserModel();
            model.id = json.optInt("id");
            model.user_id = json.optInt("user_id");
            model.nick_name = json.optString("nic");
            model.portrait = json.optString("ptr");
            model.gender = json.optInt("gd");
            model.explevel = json.optInt("elv");
            model.wealthlevel = json.optInt("wlv");
            model.viplevel = json.optInt("vlv");
            model.isGuest = json.optBoolean("gst");
            model.user_type = json.optInt("utp");
            model.birthday = json.optString("brd");
        }
        return model;
    }
	
	/**
	 * 解析profiles数据返回一个用户信息模型
	 */
    public static UserModel parseFirstProfile(JSONObject json) {
        UserModel model = null;

        if (json == null) {
        } else {
            // Only index 0 of profiles is read, so later profiles are ignored, and a missing or
            // empty array gives null.
            JSONArray jArray = json.optJSONArray("profiles");
            if (jArray != null) {
                if (jArray.length() > 0) {
                    // If the first element is not an object, getJSONObject throws, the trace is
                    // printed and null is returned.
                    try {
                        model = parseUser(jArray.getJSONObject(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return model;
    }

}
