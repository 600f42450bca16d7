/*
 * One ranking row: user, room, and the ranked value with its label, both kept as strings.
 */
package com.quavatro.data.model.rank;

import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;

/**
 * <b>功能描述：</b>排行项 <br />
 */
public class RankItemModel {

    public UserModel user;
    public RoomModel room;
    /** 表现是邀请次数名次 */
    public String value;
    public String valueName;
}
