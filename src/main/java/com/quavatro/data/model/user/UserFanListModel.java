/*
 * Serializable page of fan entries, with total and start values.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;
import java.util.ArrayList;

public class UserFanListModel implements Serializable {
    public ArrayList<UserFollowingOrFanModel> fans;
    public int total;
    public int start;
}
