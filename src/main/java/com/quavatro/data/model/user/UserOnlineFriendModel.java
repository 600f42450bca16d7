/*
 * Serializable pairing of a friend's user record with the room model attached to it.
 */
package com.quavatro.data.model.user;

import com.quavatro.data.model.room.RoomModel;

import java.io.Serializable;

public class UserOnlineFriendModel implements Serializable{
    public UserModel user;
    public RoomModel room;
}
