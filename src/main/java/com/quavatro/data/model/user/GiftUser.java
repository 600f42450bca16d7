/*
 * Builds a serializable gift entry from a JSON object, holding the gift value and, when the object
 * has a "user" key, a parsed user.
 */
package com.quavatro.data.model.user;

import com.quavatro.core.parse.gift.UserInfoParser;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftUser implements Serializable {
	public UserModel userModel;
	public int giftvalue=0;

	public GiftUser(JSONObject obj){
		// optInt yields 0 when the key is missing, which matches the field default.
		giftvalue=obj.optInt("giftvalue");
		JSONObject oUser=obj.optJSONObject("user");
		// Without a user object, userModel stays null.
		if(oUser != null){
			new UserInfoParser();
			userModel= UserInfoParser.parse2(oUser);
			// Both levels are read again from the same user JSON after parsing, which overwrites
			// whatever parse2 set on them.
			userModel.explevel=oUser.optInt("explevel");
			userModel.wealthlevel=oUser.optInt("wealthlevel");
		}
	}
}
