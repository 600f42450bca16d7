/*
 * Maps a VIP member JSON object into a VipMemberModel and returns null for a null object; missing
 * fields fall back to opt defaults, 0 for ints, NaN for speed and an empty string for expire_time.
 */
package com.quavatro.core.vip.parse;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.vip.VipMemberModel;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

/**
 * @ClassName: VipMemberParser.java
 * @Description: 尊贵VIP信息
 * 
 */
public final class VipMemberParser implements ResponseParser {

	@Override
	public final Object parse(JSONObject json) {
		String log = "json:" + json;
		DLOG.debug();
		VipMemberModel vipmember = null;
		if (json == null) {
			vipmember = null;
		} else {
			vipmember = new VipMemberModel();
			vipmember.level = json.optInt("level");
			vipmember.speed = (float) json.optDouble("speed");
			vipmember.expire_time = json.optString("expire_time");
			vipmember.status = json.optInt("status");
		}
		return vipmember;
	}
}
