/*
 * Parses a paged relation list whose array key is chosen at construction, so one class can read
 * fans, followings or any other array of relation entries into a UserFollowingOrFanListModel.
 * Unlike the other parsers here, it keeps per-instance state and its helper is not static, so an
 * instance must be created with the key before parse is called.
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
 * 好友关系解析器 
 */
public final class UserRelationsParser implements ResponseParser {

    /**
     * arrayKey starts empty and is replaced in the constructor, the only place it is set.
     */
    private String arrayKey = "";
    private final String tag = "UserRelationsParser";

    @Override
    public final Object parse(JSONObject json) {
        return parseRelationList(json);
    }

    public UserRelationsParser(String arrayKey) {
        this.arrayKey = arrayKey;
    }

    private UserFollowingOrFanListModel parseRelationList(JSONObject json) {
        DLOG.log();

        UserFollowingOrFanListModel model = null;

        if (json == null) {

        } else {
            model = new UserFollowingOrFanListModel();
            model.total = json.optInt("total");
            model.start = json.optInt("start");
            // A null key, or one with no array behind it, makes optJSONArray return null, so
            // followings is left unassigned while total and start are still read.
            JSONArray jArray = json.optJSONArray(arrayKey);
            if (jArray != null) {
                if (jArray.length() > 0) {
                    ArrayList<UserFollowingOrFanModel> list = new ArrayList<UserFollowingOrFanModel>();
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // An element that is not an object throws from getJSONObject and is
                        // skipped after its trace is printed.
                        try {
                            list.add(UserFollowingOrFanParser.parseFollowingOrFan(jArray
                                    .getJSONObject(i)));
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
