/*
 * Parses a gift history entry from JSON: optional sender and gift objects go to their parsers, and
 * a timestamp in seconds becomes the gift's date string.
 */
package com.quavatro.data.model.gift;

import com.quavatro.core.parse.gift.GiftParser;
import com.quavatro.core.parse.gift.UserInfoParser;
import com.quavatro.data.model.user.UserModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class GiftHistoryModel implements Serializable{

	public UserModel sender;
	public GiftModel gift;
	public int datetime;
	
	public GiftHistoryModel(){
		
	}
	
	public GiftHistoryModel(JSONObject json){
		JSONObject senderobj = json.optJSONObject("sender");
		if(senderobj != null){
			UserInfoParser userParser = new UserInfoParser();
			this.sender = userParser.parse2(senderobj);
			this.sender.explevel = senderobj.optInt("explevel");
			this.sender.wealthlevel = senderobj.optInt("wealthlevel");
		}
		
		JSONObject giftobj = json.optJSONObject("gift");
		if(giftobj != null){
			GiftParser giftParser = new GiftParser();
			this.gift = giftParser.parse2(giftobj);
			// Reset first, so a missing, non-positive or unformattable datetime leaves an empty
			// date.
			this.gift.date = "";
			// Taken from the outer object, not from giftobj; the int datetime field is never set
			// here.
			long temp = json.optLong("datetime");
			if(temp >0){
				try {
					System.out.println(temp+"这是数据");					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Seconds are scaled to milliseconds: 86400 gives 86400000, formatted as
					// 1970-01-02 when the default time zone is UTC.
					this.gift.date = sdf.format(temp * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}		
		}
	}
}
