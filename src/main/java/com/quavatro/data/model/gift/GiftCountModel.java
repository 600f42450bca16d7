/*
 * Gift count option; the two-argument constructor sets only count and desc, leaving id at 0 and
 * icon null.
 */
package com.quavatro.data.model.gift;

public class GiftCountModel {

	public int id;
	public String icon;
	public int count;
	public String desc;
	
	public GiftCountModel(){
		
	}
	
	public GiftCountModel(int count, String desc){
		this.count = count;
		this.desc = desc;
	}
}
