/*
 * Maps one history entry to GiftHistoryModel: the sender parsed by UserParser, the gift parsed by
 * GiftParser and a numeric datetime.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.gift.GiftHistoryModel;
import com.quavatro.data.model.gift.GiftModel;

import org.json.JSONObject;

public final class GiftHistoryParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    public static GiftHistoryModel parse2(final JSONObject json) {
        GiftHistoryModel model = null;
        // Null input returns null.
        if (null == json) {
            return null;
        }
        model = new GiftHistoryModel();
        model.sender = UserParser.parseUser(json.optJSONObject("sender"));

        JSONObject giftJson = json.optJSONObject("gift");

        GiftParser parser = new GiftParser();
        // GiftParser.parse2 returns null when gift is missing or not an object, so model.gift can
        // be null.
        GiftModel gift = parser.parse2(giftJson);

        model.gift = gift;
        // datetime is read as an int and is 0 when absent.
        model.datetime = json.optInt("datetime");

        return model;
    }
}
