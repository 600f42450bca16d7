/*
 * Turns a response's apps array into a list of RecommendAppModel, each built by
 * RecommendAppParser.parse2.
 */
package com.quavatro.core.parse.discovery;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.discovery.RecommendAppModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecommendAppListParser implements ResponseParser {

    @Override
    public final Object parse(final JSONObject resp) {
        return parseList(resp);
    }

    public static ArrayList<RecommendAppModel> parseList(final JSONObject json) {
        DLOG.log();
        // 返回结果
        ArrayList<RecommendAppModel> list = null;

        // Null input and a missing or empty apps array both return null, not an empty list, so
        // callers must check for null.
        if (null == json) {
            return null;
        }

        JSONArray arrJSON = json.optJSONArray("apps");
        if (null != arrJSON && arrJSON.length() > 0) {
            int len = arrJSON.length();
            list = new ArrayList<RecommendAppModel>();
            RecommendAppParser parser = new RecommendAppParser();
            JSONObject itemJSON = null;
            RecommendAppModel model = null;
            for (int i = 0; i < len; i++) {
                // A non-object element gives a null itemJSON, parse2 returns null for it and that
                // null is still added, so the list can hold null entries.
                itemJSON = arrJSON.optJSONObject(i);
                model = parser.parse2(itemJSON);
                list.add(model);
            }
        }

        return list;
    }

}
