/*
 * Turns the lists array of a response into GiftCountModel entries with id, count, desc and icon.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.gift.GiftCountModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GiftCountListParser implements ResponseParser {
	@Override
	public final Object parse(final JSONObject json) {
		List<GiftCountModel> list = null;
		if (null != json) {
			JSONArray listsJson = json.optJSONArray("lists");
			// A missing lists array leaves the result null, while an empty one returns an empty
			// list.
			if (null != listsJson) {
				list = new ArrayList<GiftCountModel>();
				int len = listsJson.length();
				JSONObject itemJson = null;
				GiftCountModel model = null;
				for (int i = 0; i < len; i++) {
					itemJson = listsJson.optJSONObject(i);
					model = new GiftCountModel();
					// Absent numeric keys read as 0 and absent text keys as empty strings.
					model.id = itemJson.optInt("id");
					model.count = itemJson.optInt("count");
					model.desc = itemJson.optString("desc");
					model.icon = itemJson.optString("icon");
					list.add(model);
				}
			}
		}
		return list;
	}

}
