/*
 * Parses the rank home page's "ranklist" array into RankHomeModel objects, each with its
 * sub-rankings from parseChilds and its preview images from parsePortraits. Null input or a
 * missing "ranklist" gives null. A missing "childs" or "infos" array leaves that field null, while
 * an empty one gives an empty list.
 */
package com.quavatro.core.rank;

import android.text.TextUtils;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.rank.RankChidModel;
import com.quavatro.data.model.rank.RankHomeModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析榜单列表.
 *
 */
public final class RankHomeParser implements ResponseParser {
    private String tag = "RankHomeParser";

    @Override
    public final Object parse(JSONObject json) {
        DLOG.log();
        List<RankHomeModel> rankArray = null;

        if (json == null) {
            return null;
        }

        final JSONArray jsonArray = json.optJSONArray("ranklist");
        if (jsonArray == null) {
            return null;
        }

        rankArray = new ArrayList<RankHomeModel>();

        for (int size = jsonArray.length(), i = 0; i < size; i++) {

            JSONObject itemObj = jsonArray.optJSONObject(i);
            RankHomeModel rank = new RankHomeModel();
            rank.id = itemObj.optInt("id");
            rank.name = itemObj.optString("name");
            rank.url = itemObj.optString("url");

            rank.type = itemObj.optInt("type");
            String typeMessage = "item.type:" + rank.type;
            DLOG.log();

            // parseChilds and parsePortraits each return null for an absent array, so both fields
            // can be null on a parsed rank.
            rank.childs = parseChilds(itemObj.optJSONArray("childs"));

            rank.portraits = parsePortraits(itemObj.optJSONArray("infos"));

            rankArray.add(rank);
        }

        return rankArray;
    }

    /**
     * For each info object the "portrait" URL is taken, falling back to "image" when it is empty;
     * for example {"portrait":"","image":"a.png"} yields "a.png", and an object with neither key
     * adds an empty string, so the list keeps one entry per element.
     */
    private static List<String> parsePortraits(JSONArray array) {
        List<String> stringArray = null;

        if (array == null) {
            return null;
        }

        stringArray = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {

            JSONObject object = array.optJSONObject(i);

            String url = object.optString("portrait");
            if (TextUtils.isEmpty(url))
                url = object.optString("image");

            stringArray.add(url);
        }

        return stringArray;
    }

    /**
     * Copies id, name and value_name of each child ranking, one model per array element in order.
     */
    private static List<RankChidModel> parseChilds(JSONArray array) {
        List<RankChidModel> childs = null;
        if (array == null) {
            return null;
        }

        childs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            RankChidModel chid = new RankChidModel();
            chid.id = object.optInt("id");
            chid.name = object.optString("name");
            chid.valueName = object.optString("value_name");

            childs.add(chid);
        }

        return childs;
    }


}
