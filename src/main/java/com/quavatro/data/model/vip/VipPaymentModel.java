/*
 * Serializable VIP payment option: discount, original and paid amounts, description, month count
 * and ID.
 */
package com.quavatro.data.model.vip;

public class VipPaymentModel implements java.io.Serializable {
    public int discount;
    public int origin_money;
    public int pay_money;
    public String desc;
    public int month;
    public int id;


}
