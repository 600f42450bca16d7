/*
 * Pairs an online friend's user record with a room record.
 */
package com.quavatro.data.model.onlinefriends;

import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;

/**
 * 
 * <b>功能描述：</b>好友 在线 数据实体。 <br />
 */
public class OnlineFriendsModel {

    public UserModel user;
    public RoomModel room;
}
