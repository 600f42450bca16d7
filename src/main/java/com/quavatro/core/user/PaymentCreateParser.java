/*
 * Parses the response to creating a payment into a PaymentCreateModel with an order id, a price,
 * and optional product (name, desc) and manner (callback) sub-objects. parse delegates to the
 * public static parsePaymentCreate, which can also be called directly, and null input gives null.
 */
package com.quavatro.core.user;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.vip.PaymentCreateModel;
import com.quavatro.data.model.vip.PaymentMannerModel;
import com.quavatro.data.model.vip.PaymentProductModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * 创建支付解析器
 */
public final class PaymentCreateParser implements ResponseParser {

    @Override
    public final Object parse(JSONObject json) {
        return parsePaymentCreate(json);
    }

    /**
     * 解析创建支付
     */
    public static PaymentCreateModel parsePaymentCreate(JSONObject json) {
        PaymentCreateModel model = null;
        String logMessage = "json:" + json;
        DLOG.log();

        if (json == null) {

        } else {
            model = new PaymentCreateModel();
            model.order = json.optString("order");
            // price is read as an int, and a missing or non-numeric value gives 0.
            model.price = json.optInt("price");
            // product is looked up twice, once to test it and once to read it; a missing or
            // non-object value leaves model.product null.
            if (json.optJSONObject("product") != null) {
                JSONObject product_json = json.optJSONObject("product");
                PaymentProductModel product = new PaymentProductModel();
                product.name = product_json.optString("name");
                product.desc = product_json.optString("desc");
                model.product = product;
            } else {
                model.product = null;
            }

            // This follows the same pattern as product: without a manner object, model.manner is
            // explicitly null, so callers must check it before reading callback.
            if (json.optJSONObject("manner") != null) {
                JSONObject manner_json = json.optJSONObject("manner");
                PaymentMannerModel payment_manner_model = new PaymentMannerModel();
                payment_manner_model.callback = manner_json.optString("callback");
                model.manner = payment_manner_model;
            } else {
                model.manner = null;
            }
        }
        return model;
    }

}
