/*
 * Serializable VIP package: its payment options, a wealth level, a description and a renewal flag.
 */
package com.quavatro.data.model.vip;

import java.io.Serializable;
import java.util.ArrayList;

public class VipPayPackageModel implements Serializable {

    public ArrayList<VipPaymentModel> lists;
    public int wealthlevel;
    public String package_des;
    public boolean renewal;
}
