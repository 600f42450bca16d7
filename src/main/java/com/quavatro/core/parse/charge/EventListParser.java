/*
 * Builds a list of ShareChargeInfo from the events array, one entry per element through
 * EventParser.parse2.
 */
package com.quavatro.core.parse.charge;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.charge.bean.ShareChargeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventListParser implements ResponseParser {

	@Override
	public final Object parse(final JSONObject resp) {
		String message = "json:" + resp;
		DLOG.log();
		// Never returns null: null input or a missing or empty events array gives an empty list.
		ArrayList<ShareChargeInfo> list =  new ArrayList<ShareChargeInfo>();
		if (null != resp) {
			JSONArray payments = resp.optJSONArray("events");
			if (null != payments && payments.length() > 0) {
				EventParser paymentParser = new EventParser();
				for (int i = 0, len = payments.length(); i < len; i++) {
					// Non-object elements come back null from optJSONObject and become unfilled
					// ShareChargeInfo objects, so the list length equals the array length.
					list.add(paymentParser.parse2(payments.optJSONObject(i)));
				}
			}
		}
		return list;
	}
}
