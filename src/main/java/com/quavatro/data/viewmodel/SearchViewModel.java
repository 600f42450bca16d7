/*
 * Search screen data holding room and user result lists, with an integer type that starts at 0.
 */
package com.quavatro.data.viewmodel;

import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;

import java.util.List;

public class SearchViewModel {
	public int type = 0;
	public List<RoomModel> rooms;
	public List<UserModel> users;
}
