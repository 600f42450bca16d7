package com.quavatro.data.model.room;

/**
 * errorCode reads 0 until set. The other fields stay null.
 */
public class PreRoomModel{

    /** 房间 */
    public RoomModel room;
    /** 房间或用户的所有者 */
    public String aud;
    /** 加入房间的凭证 */
    public String sio;
    /** 错误代码 */
    public int errorCode;
    /** 错误信息 */
    public String errorMsg;
    /** 房间密码 */
    public String password;
}
