/*
 * Turns one room message object into a PublicMessage, choosing a numeric type from the "tp" string
 * and reading only the fields that kind carries. Sender objects under "from" go through parseUser.
 * Null input, an empty "tp" and "ani" give null; any other unlisted "tp" gives a PublicMessage
 * with no field set here.
 */
package com.quavatro.core.parser;

import com.quavatro.core.user.UserParser;
import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

import org.json.JSONObject;

/**
 * @ClassName: PublicMessageParser
 * @Description:直播间服务器信息解析器
 *
 */
public final class PublicMessageParser {

    /**
     * @Title: parseMessage
     * @Description: 解析公共消息
     */
    public static PublicMessage parseMessage(JSONObject jobj) {
        DLOG.log();
        if (jobj == null)
            return null;

        PublicMessage msg = null;
        String type = jobj.optString("tp");
        if (StringUtil.isEmpty(type))
            return null;

        msg = new PublicMessage();
        // Codes set here: pub 1, sys 3, gift 4, "0" 5, jr 6, cr 7, seqnu 8, seq 9, usernu 10,
        // chfreq 11, chat 12; the branches are not in numeric order and no code 2 is assigned.
        if ("pub".equals(type)) {
            msg.type = 1;

            JSONObject from = jobj.optJSONObject("from");
            if (from != null) {
                msg.fromUser = parseUser(from);
            }
            msg.toUserId = jobj.optInt("to");
            msg.content = jobj.optString("c");
        } else if ("sys".equals(type)) {
            msg.type = 3;
            msg.content = jobj.optString("c");
            String toast = jobj.optString("t");
            // A non-empty "t" replaces the "c" text and marks the message for toast display.
            if(StringUtil.isNotEmpty(toast)){
            	msg.isToastShow = true;
            	msg.content = toast;
            }
        } else if ("gift".equals(type)) {
            msg.type = 4;

            JSONObject from = jobj.optJSONObject("from");
            if (from != null) {
                msg.fromUser = parseUser(from);
            }
            msg.toUserId = jobj.optInt("to");
            msg.content = jobj.optString("c");
            // A missing repeat count reads as 1, and a missing id or gold as 0.
            msg.num = jobj.optInt("repeat", 1);
            msg.resourceId = jobj.optInt("id", 0);
            msg.resourceType = jobj.optInt("type");
            msg.gold = jobj.optInt("gold", 0);

        } else if ("0".equals(type)) {
            msg.type = 5;

            msg.content = jobj.optString("c");
        } else if ("jr".equals(type)) {
            msg.type = 6;

            JSONObject from = jobj.optJSONObject("from");
            if (from != null) {
                msg.fromUser = parseUser(from);
            }
            msg.toUserId = jobj.optInt("to");
            msg.content = jobj.optString("c");
        } else if ("cr".equals(type)) {
            // This kind carries no fields here; only its type is recorded.
            msg.type = 7;
        } else if ("seqnu".equals(type)) {
            msg.type = 8;
            msg.num = jobj.optInt("n");
        } else if ("usernu".equals(type)) {
            msg.type = 10;
            msg.num = jobj.optInt("n");
        } else if ("ani".equals(type)) {
            // nothing
            msg = null;
        }else if ("chfreq".equals(type)) {
            msg.type = 11;
            msg.num = jobj.optInt("n");
            msg.content = jobj.optString("c");
        }else if ("chat".equals(type)) {
            msg.type = 12;
            msg.num = jobj.optInt("n");
            msg.content = jobj.optString("c");
        }else if ("seq".equals(type)) {
            msg.type = 9;
            msg.content = jobj.optString("c");
        }

        return msg;
    }
    
    private static UserModel parseUser(JSONObject user) {
        // A new UserParser is created for each sender and its parseSimpleUser result is returned
        // as is.
        return new UserParser().parseSimpleUser(user);
    }

}
