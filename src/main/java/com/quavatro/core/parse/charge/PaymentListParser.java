/*
 * Builds a list of PaymentInfo from a response's payments array, one per element through
 * PaymentParser.parse2; parse delegates to the static parseList.
 */
package com.quavatro.core.parse.charge;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.charge.bean.PaymentInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PaymentListParser implements ResponseParser {
    
    @Override
    public final Object parse (final JSONObject resp) {
        return parseList(resp);
    }
    
    public static ArrayList<PaymentInfo> parseList(final JSONObject json) {
        String message = "json:" + json;
        DLOG.log();
        // Never null: null input or a missing or empty payments array yields an empty list.
        ArrayList<PaymentInfo> list = new ArrayList<PaymentInfo>();
        if (null != json) {
            JSONArray payments = json.optJSONArray("payments");
            if (null != payments && payments.length() > 0) {
                PaymentParser paymentParser = new PaymentParser();
                for (int i = 0, len = payments.length(); i < len; i++) {
                    // optJSONObject returns null for a non-object element and parse2 turns that
                    // into an unfilled PaymentInfo, so each array slot yields one list entry.
                    list.add(paymentParser.parse2(payments.optJSONObject(i)));
                }
            }
        }
        return list;
    }
}
