/*
 * Reads the user's gold balance from own_gold into a UserMoneyModel, and null input gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.user.UserMoneyModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * 
 * 解析用户金钱的解析器
 * 
 */
public final class UserMoneyParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        DLOG.log();
        UserMoneyModel model = null;
        if (json == null) {
        } else {
            model = new UserMoneyModel();
            // A missing or non-numeric own_gold reads as 0, the same as a real zero balance.
            model.own_gold = json.optInt("own_gold");
        }

        return model;
    }

}
