/*
 * Chosen chat and sing experience level limits plus a chat frequency value.
 */
package com.quavatro.data.model.room;

/**
 * 
 * <b>功能描述：</b>用户选择直播和聊天权限数据实体。 <br />
 */
public class LimitModel {

    public int chatExpLevel;
    public int singExpLevel;
    public int chatFreq;
}
