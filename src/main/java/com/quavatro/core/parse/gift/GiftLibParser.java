/*
 * Reads the gift catalogue response into GiftLibModel: the total count and a gifts list built
 * element by element with GiftParser.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.gift.GiftLibModel;
import com.quavatro.data.model.gift.GiftModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftLibParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    public static GiftLibModel parse2(final JSONObject json) {
        // Remains null for null input.
        GiftLibModel model = null;

        if (null != json) {
            model = new GiftLibModel();
            model.total = json.optInt("total");
            JSONArray giftLibJson = json.optJSONArray("gifts");

            // gifts is set only when the array is present and non-empty; a response with a total
            // but no gifts leaves the field as the model initializes it.
            if (null != giftLibJson && giftLibJson.length() > 0) {
                GiftParser parser = null;
                GiftModel gift = null;
                JSONObject item = null;
                ArrayList<GiftModel> gifttys = null;
                parser = new GiftParser();

                gifttys = new ArrayList<GiftModel>();

                for (int i = 0; i < giftLibJson.length(); i++) {
                    try {
                        // A non-object element throws and only that element is skipped, so five
                        // elements with one number among them give four gifts.
                        item = giftLibJson.getJSONObject(i);
                        gift = parser.parse2(item);
                        gifttys.add(gift);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                model.gifts = gifttys;
            }
        }
        return model;
    }

}
