/*
 * Area entry with id, name, code and an int resource value.
 */
package com.quavatro.data.model.area;

/**
 * <b>功能描述：</b>地区搜索 <br />
 */
public class AreaModel {

    public int id;
    public String name;
    public String code;
    public int resource;

}
