/*
 * Reads a contributor ranking response into GiftContributorListModel: the total plus a list of
 * GiftContributorModel built element by element with GiftContributorParser.
 */
package com.quavatro.core.parse.gift;

import com.quavatro.core.parse.ResponseParser;
import com.quavatro.data.model.gift.GiftContributorListModel;
import com.quavatro.data.model.gift.GiftContributorModel;
import com.quavatro.infrastructure.log.DLOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftContributorListParser implements ResponseParser {

	@Override
	public final Object parse(final JSONObject resp) {
		return parse2(resp);
	}
	
	public static GiftContributorListModel parse2(final JSONObject json) {
		DLOG.log();
		// Stays null when the input is null.
		GiftContributorListModel model = null;
		
		if (null != json) {
			model = new GiftContributorListModel();
			model.total = json.optInt("total");
			
			JSONArray contributorsJson = json.optJSONArray("contributors");
			
			// contributors is assigned only when the array exists and has elements; otherwise it
			// keeps whatever the model starts with.
			if (null != contributorsJson && contributorsJson.length() > 0) {
				ArrayList<GiftContributorModel> contributors = new ArrayList<GiftContributorModel>();
				for (int i = 0; i < contributorsJson.length(); i++) {
					JSONObject itemJson;
					try {
						// getJSONObject throws for a non-object element and the per-element catch
						// skips just that entry, so two valid entries around one string still
						// yield two contributors.
						itemJson = contributorsJson.getJSONObject(i);
						GiftContributorParser parser = new GiftContributorParser();
						GiftContributorModel gift = parser.parse2(itemJson);
						contributors.add(gift);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				model.contributors = contributors;
			}
		}
		return model;
	}
}
