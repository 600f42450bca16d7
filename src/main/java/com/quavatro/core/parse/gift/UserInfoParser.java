/*
 * Maps a user profile object to UserModel: identity fields, follow counts and birthday, then three
 * optional nested blocks for active rank, experience and wealth, each carrying level, value and
 * max.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

public final class UserInfoParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    public static UserModel parse2(final JSONObject json) {
        DLOG.log();
        // Null input returns null.
        UserModel user = null;
        if (null != json) {
            user = new UserModel();
            user.id = json.optInt("id");
            user.nick_name = json.optString("nick_name");
            user.portrait = json.optString("portrait");
            user.gender = json.optInt("gender");
            user.user_type = json.optInt("user_type");
            // Missing strings read as empty and missing numbers as 0.
            user.reason = json.optString("reason");

            user.num_followings = json.optInt("num_followings");
            user.num_followers = json.optInt("num_followers");
            user.birthday = json.optString("birthday");

            // Each nested block is read only when present as an object; otherwise its UserModel
            // fields keep their initial values. For example, an exp block with level 3 and max 100
            // but no value sets expValue to 0.
            JSONObject rankJson = json.optJSONObject("activerank");
            if (rankJson != null) {
                user.rankLevel = rankJson.optInt("level");
                user.rankValue = rankJson.optInt("value");
                user.rankMax = rankJson.optInt("max");
            }

            // The exp and wealth blocks also carry a title, which activerank does not.
            JSONObject expJson = json.optJSONObject("exp");
            if (expJson != null) {
                user.expTitle = expJson.optString("title");
                user.explevel = expJson.optInt("level");
                user.expValue = expJson.optInt("value");
                user.expMax = expJson.optInt("max");
            }

            JSONObject wealthJson = json.optJSONObject("wealth");
            if (wealthJson != null) {
                user.wealthTitle = wealthJson.optString("title");
                user.wealthlevel = wealthJson.optInt("level");
                user.wealthValue = wealthJson.optInt("value");
                user.wealthMax = wealthJson.optInt("max");
            }
        }
        return user;
    }
}
