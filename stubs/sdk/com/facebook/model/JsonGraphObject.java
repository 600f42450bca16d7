// Part of the Facebook SDK 3.x stand-in: the one implementation of GraphObject/GraphUser, reading its JSON.
package com.facebook.model;

import org.json.JSONObject;

final class JsonGraphObject implements GraphUser {

    private final JSONObject json;

    JsonGraphObject(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String getId() {
        return string("id");
    }

    @Override
    public String getName() {
        return string("name");
    }

    @Override
    public String getUsername() {
        return string("username");
    }

    @Override
    public String getBirthday() {
        return string("birthday");
    }

    private String string(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String toString() {
        return "GraphObject" + json;
    }
}
