/*
 * Reads a paged response into a GenericsModel whose k holds the total count and whose list holds
 * AccoModel entries built by AccoParser.parseDetailed from each item's track object. Unlike the
 * list parser, a missing results array gives an empty list, not null, for any non-null input.
 */
package com.quavatro.core.parse.accompany;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.parser.AccoParser;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccompanyPageParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parsePage(resp);
    }
    
    private static GenericsModel<Integer, AccoModel> parsePage(JSONObject json) {
        DLOG.log();
        // 返回结果
        GenericsModel<Integer, AccoModel> result = null;
        
        if (null == json) {
            return null;
        }
        
        result = new GenericsModel<Integer, AccoModel>();
        result.list = new ArrayList<AccoModel>();
        // A missing total becomes 0.
        result.k = json.optInt("total");
        
        AccoModel song = null;
        JSONObject itemJSON = null;
        JSONArray results = null;
        
        results = json.optJSONArray("results");
        
        if (null != results && results.length() > 0) {
            for (int i = 0, len = results.length(); i < len; i++) {
                // Errors are handled per element, so one bad entry skips only itself and the loop
                // goes on.
                try {
                    itemJSON = results.getJSONObject(i);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    itemJSON = null;
                }
                
                if (null == itemJSON) {
                    continue;
                }
                
                itemJSON.optInt("match");
                
                // Items without a track object add nothing, so three items with one lacking a
                // track give two songs.
                JSONObject track = itemJSON.optJSONObject("track");
                
                if (null != track) {
                    song = AccoParser.parseDetailed(track);
                    
                    result.list.add(song);
                }
                
            }
        }
        return result;
    }
}
