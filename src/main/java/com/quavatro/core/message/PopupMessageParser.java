/*
 * Reads the popup message array under "ps" into a list of PopupMessageModel; parse only forwards
 * to parseList, which callers can use directly to get a typed list. A null input or a missing
 * array gives null, while an empty array gives an empty list.
 */
package com.quavatro.core.message;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.message.PopupMessageModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析弹窗消息.
 *
 */
public class PopupMessageParser implements ResponseParser {
    private final String logTag = "PopupMessageParser";
    /**
     * Names the JSON array read by parseList.
     */
    private String arrayKey = "ps";

    @Override
    public final Object parse(JSONObject json) {
        return parseList(json);
    }

    public final List<PopupMessageModel> parseList(JSONObject json) {
        DLOG.log();

        if (json == null)
            return null;

        final JSONArray msgArray = json.optJSONArray(arrayKey);
        if (msgArray == null) {
            return null;
        }

        final int size = msgArray.length();
        final List<PopupMessageModel> resultList;
        resultList = new ArrayList<PopupMessageModel>();
        for (int i = 0; i < size; i++) {
            final JSONObject objJson = msgArray.optJSONObject(i);
            DLOG.log();
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (objJson != null) {
                assert objJson != null;

                final PopupMessageModel objBean = new PopupMessageModel();
                // Absent keys fall back to an empty string or 0, so a partial entry still yields a
                // model.
                objBean.type = objJson.optString("tp");
                objBean.resourceId = objJson.optInt("rid");
                objBean.num = objJson.optInt("num");
                objBean.giftResouceId = objJson.optInt("grid");
                objBean.giftNum = objJson.optInt("gnum");
                objBean.shareUrl = objJson.optString("url");

                resultList.add(objBean);
            }
        }

        return resultList;
    }
}
