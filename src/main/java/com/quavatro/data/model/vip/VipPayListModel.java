/*
 * Serializable list of VIP payment packages, with a renewal flag.
 */
package com.quavatro.data.model.vip;

import java.io.Serializable;
import java.util.ArrayList;

public class VipPayListModel implements Serializable {

    public ArrayList<VipPayPackageModel> payments;
    public boolean renewal;
    
}
