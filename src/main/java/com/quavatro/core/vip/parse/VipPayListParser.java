/*
 * Builds a VipPayListModel from a payment list response: a renewal flag plus a list of packages,
 * each converted by VipPayPackageParser. A null object yields a model with no fields set rather
 * than null.
 */
package com.quavatro.core.vip.parse;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.vip.VipPayListModel;
import com.quavatro.data.model.vip.VipPayPackageModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VipPayListParser.java
 * 
 */
public final class VipPayListParser implements ResponseParser {

	@Override
	public final Object parse(JSONObject json) {
		return parsePayList(json);
	}
	
	private static VipPayListModel parsePayList(JSONObject json) {
		String log = "json:" + json;
		DLOG.debug();
		VipPayListModel paylist = new VipPayListModel();
		if (json == null) {
		} else {
			paylist.renewal = json.optBoolean("renewal");
			// payment 的list
			ArrayList<VipPayPackageModel> payList = new ArrayList<VipPayPackageModel>();
			JSONArray payments = json.optJSONArray("payments");
			// payments is left as the model's default when the array is missing or empty.
			if (payments != null && payments.length() > 0) {
				VipPayPackageParser parser = new VipPayPackageParser();
				for (int i = 0; i < payments.length(); ++i) {
					// An element that is not a JSON object is skipped after printing the trace, so
					// the list can be shorter than the array.
					try {
						JSONObject payPackage = payments.getJSONObject(i);
						payList.add(
								parser.parsePackage(payPackage));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				paylist.payments = payList;
			}
		}
		return paylist;
	}
}
