/*
 * Serializable VIP product description made of name and desc strings.
 */
package com.quavatro.data.model.vip;

import java.io.Serializable;

public class VipPaymentProductModel implements Serializable{
	public String name;
	public String desc;
}
