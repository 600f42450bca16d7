/*
 * Maps one recommended-app object to RecommendAppModel, copying app_id and seven string fields.
 */
package com.quavatro.core.parse.discovery;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.discovery.RecommendAppModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

public final class RecommendAppParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }

    /**
     * Returns null for null input; otherwise every field is filled, with 0 for a missing app_id
     * and an empty string for each missing text key such as link or update_time.
     */
    public static RecommendAppModel parse2(final JSONObject json) {
        DLOG.log();
        RecommendAppModel model = null;
        if (null == json) {
            return null;
        }

        model = new RecommendAppModel();
        model.app_id = json.optInt("app_id");
        model.name = json.optString("name");
        model.link = json.optString("link");
        model.update_time = json.optString("update_time");
        model.image = json.optString("image");
        model.desc = json.optString("desc");
        model.lid = json.optString("lid");
        model.llabel = json.optString("llabel");

        return model;
    }
}
