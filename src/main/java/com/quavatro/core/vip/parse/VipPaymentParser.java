/*
 * Converts one payment entry into a VipPaymentModel, reading every field except desc as an int;
 * missing keys give 0, or an empty desc, and a null object gives a model with no fields set.
 */
package com.quavatro.core.vip.parse;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.vip.VipPaymentModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * @ClassName: VipPaymentParser.java
 * 
 */
public final class VipPaymentParser implements ResponseParser {

	@Override
	public final Object parse(JSONObject json) {
		return parsePayment(json);
	}
	
	public static VipPaymentModel parsePayment(JSONObject json) {
		String log = "json:" + json;
		DLOG.debug();
		VipPaymentModel payment = new VipPaymentModel();
		if (json == null) {
		} else {
			payment.id = json.optInt("id");
			payment.month = json.optInt("month");
			// optInt truncates decimal amounts, so 9.9 becomes 9.
			payment.pay_money = json.optInt("pay_money");
			payment.origin_money = json.optInt("origin_money");
			payment.desc = json.optString("desc");
			payment.discount = json.optInt("discount");
		}
		return payment;
	}
}
