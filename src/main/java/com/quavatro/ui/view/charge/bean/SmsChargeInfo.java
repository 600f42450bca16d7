package com.quavatro.ui.view.charge.bean;

import java.io.Serializable;

/**
 * Serializable SMS charge option for SmsChargeCell; selected switches its colors.
 */
public class SmsChargeInfo implements Serializable {
    public int goldCount;
    public String desc;
    public int money;
    public boolean selected;
}
