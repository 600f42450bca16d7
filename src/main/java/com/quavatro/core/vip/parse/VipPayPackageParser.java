/*
 * Parses one payment package: its wealth level, its description and a lists array of payments,
 * each converted by VipPaymentParser. VipPayListParser calls parsePackage once for each element of
 * its payments array.
 */
package com.quavatro.core.vip.parse;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.vip.VipPayPackageModel;
import com.quavatro.data.model.vip.VipPaymentModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VipPayPackageParser.java
 * 
 */
public final class VipPayPackageParser implements ResponseParser {

	@Override
	public final Object parse(JSONObject json) {
		return parsePackage(json);
	}
	
	public static VipPayPackageModel parsePackage(JSONObject json) {
		String log = "json:" + json;
		DLOG.debug();
		VipPayPackageModel paylist = new VipPayPackageModel();
		if (json == null) {
		} else {
			paylist.wealthlevel = json.optInt("wealthlevel");
			// The description is read from the key "package", not "package_des".
			paylist.package_des = json.optString("package");
			// payment 的list
			ArrayList<VipPaymentModel> payList = new ArrayList<VipPaymentModel>();
			JSONArray payments = json.optJSONArray("lists");
			// lists stays at the model's default when the array is missing or empty, and
			// non-object elements are skipped after printing the trace.
			if (payments != null && payments.length() > 0) {
				VipPaymentParser parser = new VipPaymentParser();
				for (int i = 0; i < payments.length(); ++i) {
					try {
						JSONObject payment = payments.getJSONObject(i);
						payList.add(
								parser.parsePayment(payment));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				paylist.lists = payList;
			}
		}
		return paylist;
	}
}
