/*
 * Turns a response's results array into a list of AccoModel with id, name and a duration-based
 * audio length; parse only delegates to the static parseList.
 */
package com.quavatro.core.parse.accompany;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.AccoModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccompanyListParser implements ResponseParser {
    @Override
    public final Object parse(JSONObject resp) {
        return parseList(resp);
    }
    
    private static List<AccoModel> parseList(JSONObject json) {
        DLOG.log();
        // 返回结果
        List<AccoModel> list = null;
        try {
            // Null input yields null rather than an empty list.
            if (null == json) {
                return null;
            } else {
                // getJSONArray throws when results is missing or not an array; the catch below
                // then returns the still-null list.
                JSONArray results = json.getJSONArray("results");
                // 解析音乐列表
                if (null == results) {
                    return null;
                } else {
                    list = new ArrayList<AccoModel>();
                    for (int i = 0, len = results.length(); i < len; i++) {
                        // A non-object element throws here and ends the loop, so the songs parsed
                        // before it are returned.
                        JSONObject itemJSON = results.getJSONObject(i);
                        AccoModel song = null;
                        if (itemJSON == null) {
                            song = null;
                        } else {
                            song = new AccoModel();
                            song.id = itemJSON.optInt("id");
                            song.name = itemJSON.optString("name");
                            // A missing id or duration becomes 0 and a missing name an empty
                            // string, as optInt and optString default.
                            song.audio_length = itemJSON.optInt("duration");
                        }
                        if (null != song) {
                            list.add(song);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
