/*
 * Serializable page of following entries, each with its relation, plus total and start values.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;
import java.util.ArrayList;

public class UserFollowingOrFanListModel implements Serializable {
    public ArrayList<UserFollowingOrFanModel> followings;
    public int total;
    public int start;
}
