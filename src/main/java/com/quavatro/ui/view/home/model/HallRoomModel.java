package com.quavatro.ui.view.home.model;

import com.quavatro.data.model.room.RoomModel;

import java.io.Serializable;

/**
 * Serializable, so any non-null room must itself be serializable to be written.
 */
public class HallRoomModel implements Serializable {
	public RoomModel firstRoom;
	public RoomModel secondRoom;
}
