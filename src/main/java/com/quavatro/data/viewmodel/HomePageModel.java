/*
 * Home page data holding a list of rooms and a list of ticker entries.
 */
package com.quavatro.data.viewmodel;

import com.quavatro.data.model.BaseModel;
import com.quavatro.data.model.TickerModel;
import com.quavatro.data.model.room.RoomModel;

import java.util.ArrayList;

public class HomePageModel extends BaseModel {
	/**
	 * Pins the stream ID that Java serialization uses, instead of one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	public ArrayList<RoomModel> rooms;
	public ArrayList<TickerModel> ticker;
}
