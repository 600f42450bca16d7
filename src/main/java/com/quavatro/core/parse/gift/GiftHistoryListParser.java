/*
 * Reads a gift history page into GiftHistoryListModel: start_id and end_id bounds, the is_next
 * flag and a history list of GiftHistoryModel built with GiftHistoryParser. Entries keep the
 * array's order.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.gift.GiftHistoryListModel;
import com.quavatro.data.model.gift.GiftHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftHistoryListParser implements ResponseParser {

    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    public static GiftHistoryListModel parse2(final JSONObject json) {
        GiftHistoryListModel model = null;

        if (null != json) {
            model = new GiftHistoryListModel();
            model.start_id = json.optInt("start_id");
            model.end_id = json.optInt("end_id");
            // optBoolean gives false when is_next is absent.
            model.is_next = json.optBoolean("is_next");

            JSONArray giftHistoryJson = json.optJSONArray("history");

            // history is assigned only for a present, non-empty array; otherwise the field keeps
            // the model's initial value.
            if (null != giftHistoryJson && giftHistoryJson.length() > 0) {
                GiftHistoryParser parser = null;
                GiftHistoryModel gift = null;
                JSONObject item = null;
                ArrayList<GiftHistoryModel> gifhistotys = new ArrayList<GiftHistoryModel>();
                parser = new GiftHistoryParser();
                for (int i = 0; i < giftHistoryJson.length(); i++) {
                    try {
                        // A non-object element throws and is skipped by the per-element catch; the
                        // loop continues with the next one.
                        item = giftHistoryJson.getJSONObject(i);
                        gift = parser.parse2(item);
                        gifhistotys.add(gift);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                model.history = gifhistotys;
            }
        }
        return model;
    }
}
