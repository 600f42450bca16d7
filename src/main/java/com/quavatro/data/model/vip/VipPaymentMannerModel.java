/*
 * Serializable holder for a VIP payment callback string.
 */
package com.quavatro.data.model.vip;

import java.io.Serializable;

public class VipPaymentMannerModel implements Serializable {
	public String callback;
}
