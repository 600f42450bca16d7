/*
 * Serializable list of online friends, with a total count.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;
import java.util.ArrayList;

public class UserOnlineFriendListModel implements Serializable {
    public ArrayList<UserOnlineFriendModel> friends;
    public int total;
}
