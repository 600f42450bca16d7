/*
 * Holds one charge package for ChargeCell: gold amount, price paid and original price,
 * description, pid and an image URL.
 */
package com.quavatro.ui.view.charge.bean;

public final class PaymentInfo {

    public int id = 0;
    public int gold = 0;
    public int payMoney = 0;
    public int originMoney = 0;

    public String desc = "";
    public String pid = "";
    /**
     * Unlike desc and pid it defaults to null, and toString leaves it out.
     */
    public String imageUrl;

    @Override
    public final String toString() {
        return "PaymentInfo [id=" + this.id + ", gold=" + this.gold + ", pay_money=" + this.payMoney + ", origin_money="
                + this.originMoney + ", desc=" + this.desc + ", pid=" + this.pid + "]";
    }
}
