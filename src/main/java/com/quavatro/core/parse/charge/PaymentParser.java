/*
 * Maps one payment object to PaymentInfo, reading pay_money, origin_money and image into payMoney,
 * originMoney and imageUrl.
 */
package com.quavatro.core.parse.charge;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.ui.view.charge.bean.PaymentInfo;

import org.json.JSONObject;

public final class PaymentParser implements ResponseParser {
    @Override
    public final Object parse(final JSONObject resp) {
        return parse2(resp);
    }
    
    /**
     * Returns a new PaymentInfo even for null input, with its fields left unset; in a real object
     * absent numbers read as 0 and absent strings as empty.
     */
    public static PaymentInfo parse2(final JSONObject json) {
        PaymentInfo info = new PaymentInfo();
        if (null != json) {
            info.id = json.optInt("id");
            info.gold = json.optInt("gold");
            info.payMoney = json.optInt("pay_money");
            info.originMoney = json.optInt("origin_money");
            info.desc = json.optString("desc");
            info.imageUrl = json.optString("image");
            info.pid = json.optString("pid");
        }
        return info;
    }
}
