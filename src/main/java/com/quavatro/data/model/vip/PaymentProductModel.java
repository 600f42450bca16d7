/*
 * Serializable product description made of name and desc strings.
 */
package com.quavatro.data.model.vip;

import java.io.Serializable;

public class PaymentProductModel implements Serializable{
	public String name;
	public String desc;
}
