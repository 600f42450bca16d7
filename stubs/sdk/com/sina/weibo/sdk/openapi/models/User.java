// Stand-in for the Weibo SDK's User model: the profile fields the app reads.
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String screen_name;
    /** "m", "f" or "n". */
    public String gender;
    public String avatar_large;

    public static User parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.screen_name = json.optString("screen_name");
            user.gender = json.optString("gender");
            user.avatar_large = json.optString("avatar_large");
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
