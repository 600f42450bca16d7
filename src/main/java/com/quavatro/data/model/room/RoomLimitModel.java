/*
 * Selectable room limit option: label, number, type string and selected flag.
 */
package com.quavatro.data.model.room;

public class RoomLimitModel {

    public String desc;
    public int num;
    public String type;
    public boolean selected;
}
