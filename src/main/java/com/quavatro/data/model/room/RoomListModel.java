/*
 * BaseModel subclass wrapping a list of RoomModel entries.
 */
package com.quavatro.data.model.room;

import com.quavatro.data.model.BaseModel;

import java.util.ArrayList;

public class RoomListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public ArrayList<RoomModel> rooms;
}
