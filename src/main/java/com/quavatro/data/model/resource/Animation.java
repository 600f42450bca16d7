/*
 * Animation resource entry; id and type start at 0, while link and pic start empty.
 */
package com.quavatro.data.model.resource;

/**
 * 
 * <b>功能描述：</b>动画资源数据实体。 <br />
 */
public class Animation {

    public int id = 0;
    public int type = 0;
    public String link = "";
    public String pic = "";


}
