/*
 * Maps one contributor object to GiftContributorModel: its gift value and the nested user object
 * parsed by UserParser.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.gift.GiftContributorModel;

import org.json.JSONObject;

public final class GiftContributorParser implements ResponseParser {

    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    public static GiftContributorModel parse2(final JSONObject json) {
        // Null input returns null; a missing giftvalue becomes 0.
        GiftContributorModel model = null;

        if (null != json) {
            model = new GiftContributorModel();
            model.giftvalue = json.optInt("giftvalue");
            model.user = UserParser.parseUser(json.optJSONObject("user"));
        }
        return model;
    }
}
