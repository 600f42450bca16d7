/*
 * Selectable sing level option with name, level and selected flag.
 */
package com.quavatro.data.model.room;

public class SingLevelModel {

    public String name;
    public int level;
    public boolean selected;
}
