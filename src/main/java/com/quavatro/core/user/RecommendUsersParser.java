/*
 * Parses recommended users, turning each object in users into a RecommendUserModel with a reason
 * string, a numeric type and a nested user built by UserParser.parseUser. All the work happens in
 * parse, which returns the ArrayList typed as Object.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.RecommendUserModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐用户解析器
 */
public final class RecommendUsersParser implements ResponseParser {

    /**
     * 解析推荐用户
     */
    @Override
    public final Object parse(JSONObject json) {
        // Null input gives null. Otherwise the list has one model per object entry of users, in
        // array order, and is empty when users is missing or empty.
        DLOG.log();
        ArrayList<RecommendUserModel> models = null;
        if (json == null) {

        } else {
            models = new ArrayList<RecommendUserModel>();
            JSONArray jArray = json.optJSONArray("users");

            if (jArray != null) {
                if (jArray.length() > 0) {
                    int len = jArray.length();
                    for (int i = 0; i < len; i++) {
                        // optJSONObject returns null instead of throwing for a non-object entry,
                        // and continue then skips that entry.
                        JSONObject item = jArray.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        RecommendUserModel model = new RecommendUserModel();
                        model.reason = item.optString("reason");
                        // type is 0 when absent or not numeric.
                        model.type = item.optInt("type");
                        // A missing user object gives a null user, but the model is still added
                        // with its reason and type.
                        model.user = UserParser.parseUser(item.optJSONObject("user"));
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }
}
