/*
 * Serializable record of a created payment: the order string, the price, the product and the
 * payment manner.
 */
package com.quavatro.data.model.vip;

import java.io.File;
import java.io.Serializable;

public class PaymentCreateModel implements Serializable{

	public String order;
	public int price;
	public PaymentProductModel product;
	public PaymentMannerModel manner;
	/**
	 * Fields are joined with the platform's file separator, and product and manner print through
	 * their own toString.
	 */
	@Override
	public String toString() {
		return "VipPaymentCreateModel [order=" + order + File.separator + ", price="
				+ price + File.separator + ", product=" + product + File.separator
				+ ", manner=" + manner + "]";
	}
	
}
