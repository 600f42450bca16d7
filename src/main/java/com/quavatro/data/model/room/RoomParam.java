/*
 * Serializable room lookup keys: numeric roomId and roomNumber, plus code and name strings, none
 * required at this level.
 */
package com.quavatro.data.model.room;

import java.io.Serializable;

public class RoomParam implements Serializable {

    private static final long serialVersionUID = -3765890884881401226L;

    /** 如果房间Id 则使用 id  */
    public int roomId;

    /** 唯一识别码*/
    public String code;

    /**  房间号则使用 */
    public int roomNumber;

    /** 房间名称 */
    public String name;

}
