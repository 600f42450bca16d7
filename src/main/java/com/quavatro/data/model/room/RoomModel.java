/*
 * Room record extending BaseModel; isEncrypt and special start false.
 */
package com.quavatro.data.model.room;

import com.quavatro.data.model.BaseModel;
import com.quavatro.data.model.user.UserModel;

public class RoomModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int id;
    public String areaCode;
    /** 显示的房间号，八位整数，左补0 */
    public int displayId;
    public String property;
    public int tagId;
    public UserModel host;
    public String desc;
    public String name;
    public String image;
    public String mode;
    public String notice;
    /** 在线人数 */
    public int onlineNum;
    public int video;
    /**
     * Starts empty, unlike the other strings, which start null.
     */
    public String tag = "";
    public int limitNum;
    public int richer;
    public String password;

    //本地用来加密时使用

    public boolean isEncrypt = false;

    public boolean special = false;         //特殊设置提示

}
