package com.quavatro.data.model;

import java.io.Serializable;

/**
 * Serializable ticker item with image, lid, label text, link id and the type needed when opening a
 * live room.
 */
public class TickerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String image; //头像
    public String lid;
    public String llabel; //显示的标签名称
    public String link; //关联id
    public int type; //获取直播房间类型的所需参数，注册调用广播的
}
