/*
 * Turns the gifts array of a response into a list of GiftModel, skipping elements that are not
 * objects.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GiftListParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        DLOG.log();
        ArrayList<GiftModel> list = null;
        // Null input returns null, but a missing gifts array returns an empty list.
        if (null == resp) {
            list = null;
        } else {
            list = new ArrayList<GiftModel>();
            GiftParser parser = new GiftParser();
            JSONArray giftsJson = resp.optJSONArray("gifts");
            if (null != giftsJson) {
                for (int i = 0, len = giftsJson.length(); i < len; i++) {
                    JSONObject itemJson = giftsJson.optJSONObject(i);
                    // Non-object elements come back null from optJSONObject and are skipped, so
                    // parse2 always gets a real object here and no null is added.
                    if (null != itemJson) {
                        list.add(parser.parse2(itemJson));
                    }
                }
            }
        }
        return list;
    }

}
