/*
 * Serializable VIP membership state: speed, status, level and an expiry time string.
 */
package com.quavatro.data.model.vip;

import java.io.Serializable;

public class VipMemberModel implements Serializable {
	public float speed;
	public int status;
	public int level;
	public String expire_time;
}
