/*
 * Serializable level detail: a level number, a distance string and an integer ratio.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;

public class UserLevelDetailModel implements Serializable {
    public int level;
    public String distance;
    public int ratio;
}
