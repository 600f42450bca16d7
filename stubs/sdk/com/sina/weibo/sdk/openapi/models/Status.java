// Stand-in for the Weibo SDK's Status model: a posted weibo.
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

    public String id;

    public static Status parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return parse(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Status parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Status status = new Status();
        status.id = json.optString("idstr", json.optString("id"));
        return status;
    }
}
