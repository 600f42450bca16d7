/*
 * Room manager entry: user, online flag and an int role.
 */
package com.quavatro.data.model.room;

import com.quavatro.data.model.user.UserModel;

public class ManagerModel {

    public UserModel user;
    public boolean online;
    /** 0 房主 1 超管 2 VIP管理员 3 普管*/
    public int role;
}
