package com.quavatro.ui.view.charge.bean;

/**
 * Holds one event-style charge row for ChargeEventCell; id is passed on as the ChargeClickListener
 * action type.
 */
public final class ShareChargeInfo {

    public int id;
    public String name;
    public String content;
    public String desc;

    @Override
    public final String toString() {
        return "ShareChargeInfo [id=" + this.id + ", name=" + this.name + ", content=" + this.content + ", desc="
                + this.desc + "]";
    }
}
