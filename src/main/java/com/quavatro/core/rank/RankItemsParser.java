/*
 * Parses one ranking's data into a GenericsModel whose k is the "rank" value and whose list holds
 * one RankItemModel per entry of "infos". The valueName given to the constructor is stamped onto
 * each item, and each item's user and room come from UserParser and RoomParser. Only null input
 * gives null; a missing "infos" array gives an empty list.
 */
package com.quavatro.core.rank;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.room.RoomParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.rank.RankItemModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析榜单数据.
 *
 */
public final class RankItemsParser implements ResponseParser {
    private String tag = "RankItemsParser";
    /**
     * Replaced in the constructor by the value passed in.
     */
    private String valueName = "RankItemsParser";

    public RankItemsParser(String value_name) {
        valueName = value_name;
    }

    @Override
    public final Object parse(JSONObject json) {
        DLOG.log();

        if (json == null) {
            return null;
        }

        GenericsModel<Integer, RankItemModel> rankArray = null;

        final JSONArray jsonArray = json.optJSONArray("infos");

        {
            rankArray = new GenericsModel<Integer, RankItemModel>();

            // An absent "rank" reads as 0.
            int rank = json.optInt("rank");
            rankArray.k = rank;

            // A missing "infos" array counts as size 0, so the loop is skipped and list stays
            // empty rather than null.
            final int size = jsonArray == null ? 0 : jsonArray.length();
            rankArray.list = new ArrayList<RankItemModel>();
            for (int i = 0; i < size; i++) {

                JSONObject itemObj = jsonArray.optJSONObject(i);
                // Non-object entries become an empty object, so an item is still added and the
                // list stays aligned with the array; its room is then null and its value an empty
                // string.
                if (itemObj == null) {
                    itemObj = new JSONObject();
                }
                RankItemModel rank1 = new RankItemModel();
                rank1.valueName = valueName;

                JSONObject userJson = itemObj.optJSONObject("user");
                DLOG.log();
                rank1.user = UserParser.parseUser(userJson);

                JSONObject roomJson = itemObj.optJSONObject("room");
                DLOG.log();
                rank1.room = RoomParser.parseRoom(roomJson);

                rank1.value = itemObj.optString("value");

                rankArray.list.add(rank1);
            }
        }

        return rankArray;
    }

}
