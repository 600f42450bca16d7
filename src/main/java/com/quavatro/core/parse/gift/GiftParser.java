/*
 * Maps one gift object to GiftModel, including optional level requirements from a nested level
 * object.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.gift.GiftModel;

import org.json.JSONObject;

public final class GiftParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    public static GiftModel parse2(final JSONObject json) {
        GiftModel gift = null;
        // Null input returns null, which GiftHistoryParser stores as is.
        if (null == json) {
            return null;
        }
        gift = new GiftModel();
        gift.id = json.optInt("id");
        gift.name = json.optString("name");
        gift.icon = json.optString("icon");
        gift.count = json.optInt("count");
        gift.gold = json.optInt("gold");
        gift.type = json.optInt("type");

        JSONObject levelJson = json.optJSONObject("level");

        // Without a level object, vip, exp, wealth and active levels keep their initial values;
        // with one, each missing key reads as 0.
        if (levelJson != null) {
            gift.vip = levelJson.optInt("vip");

            gift.expLevel = levelJson.optInt("exp");
            gift.wealthLevel = levelJson.optInt("wealth");
            gift.activeLevel = levelJson.optInt("active");
        }

        return gift;
    }
}
