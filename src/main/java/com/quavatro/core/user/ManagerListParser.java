/*
 * Reads a room's manager list, turning each object in managers into a ManagerModel with the parsed
 * user, an online flag and a role. All the work happens inline in parse, which hands each nested
 * user object to UserParser.parseUser.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.room.ManagerModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取房间管理员列表
 */
public final class ManagerListParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        // Null input gives null. Otherwise the list has one ManagerModel per object entry of
        // managers, in order, and is empty when managers is missing.
        DLOG.log();
        List<ManagerModel> models = null;

        if (json == null) {
        } else {
            models = new ArrayList<ManagerModel>();

            JSONArray jArray = json.optJSONArray("managers");

            if (jArray != null) {
                int len = jArray.length();

                for (int i = 0; i < len; i++) {
                    ManagerModel m = new ManagerModel();
                    // The ManagerModel is created before this check, so a non-object entry builds
                    // one that continue then discards.
                    JSONObject obj = jArray.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    DLOG.log();
                    // A missing or non-object user gives null here, because parseUser returns null
                    // for null input, yet the manager is still added.
                    m.user = UserParser.parseUser(obj.optJSONObject("user"));
                    m.online = obj.optBoolean("online");
                    // role is 0 when the key is absent or not numeric.
                    m.role = obj.optInt("role");
                    String roleMessage = "item role:" + m.role;
                    DLOG.log();
                    models.add(m);
                }

            }
        }
        return models;
    }
}
