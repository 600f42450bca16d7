/*
 * Builds a UserLevelModel from the rank object of a response: its id plus the exp, wealth and
 * active detail blocks, each parsed by UserLevelDetailParser.parseLevelDetail.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserLevelModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * 用户等级解析器
 */
public final class UserLevelParser implements ResponseParser {
    
    @Override
    public final Object parse(JSONObject json) {
        UserLevelModel model = null;
        DLOG.log();

        if (json == null) {
        } else {
            JSONObject levelRankJSON = json.optJSONObject("rank");
            // Without a rank object the result is null, even though json itself is present.
            if (levelRankJSON != null) {
                model = new UserLevelModel();

                model.id = levelRankJSON.optInt("id");
                // A missing block makes parseLevelDetail return null, so exp, wealth and active
                // can each be null on their own.
                model.exp = UserLevelDetailParser.parseLevelDetail(levelRankJSON.optJSONObject("exp"));
                model.wealth = UserLevelDetailParser.parseLevelDetail(levelRankJSON.optJSONObject("wealth"));
                model.active = UserLevelDetailParser.parseLevelDetail(levelRankJSON.optJSONObject("active"));
            }

        }
        return model;
    }
}
