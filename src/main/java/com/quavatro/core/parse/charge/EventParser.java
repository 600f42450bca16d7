/*
 * Maps one event object to ShareChargeInfo with id, name, content and desc.
 */
package com.quavatro.core.parse.charge;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.ui.view.charge.bean.ShareChargeInfo;

import org.json.JSONObject;

public final class EventParser implements ResponseParser {
	@Override
	public final Object parse(final JSONObject resp) {
		return parse2(resp);
	}

	/**
	 * Always returns a new object; for null input its fields keep their initial values, and absent
	 * keys read as 0 or empty.
	 */
	public static ShareChargeInfo parse2(final JSONObject json) {
		ShareChargeInfo info = new ShareChargeInfo();
		if (null != json) {
			info.id = json.optInt("id");
			info.name = json.optString("name");
			info.content = json.optString("content");
			info.desc = json.optString("desc");
		}
		return info;
	}
}
