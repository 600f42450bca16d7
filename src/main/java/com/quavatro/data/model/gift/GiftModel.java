/*
 * Serializable gift record; every field starts at zero or an empty string, so none is null until
 * assigned.
 */
package com.quavatro.data.model.gift;

import java.io.Serializable;

public class GiftModel implements Serializable{

	public int activeLevel;
	public int expLevel;
	public int vip;
	public int wealthLevel;
	
	public int id=0;
	public String name="";
	public String icon="";
	public int count=0;
	/** 金币 */
	public int gold=0;
	public String date="";
	/** 0 普通礼物 1 坐骑 */
	public int type = 0;
}
