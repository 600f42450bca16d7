/*
 * Room notice whose int type decides which fields matter, such as num and resourceId for likes or
 * gifts, and content for announcements; the two display flags start false.
 */
package com.quavatro.data.model.room;

import com.quavatro.data.model.user.UserModel;

/**
 * 
 * <b>功能描述：</b>主播公述（连赞，大大，公告）数据实体。 <br />
 */
public class PublicMessage {

    /**
     * 0:预留连送消息，1:连赞，2:大大,3:公告,4:排麦，5：歌曲状态，6:房间封禁
     */
    public int type                   = 0;
    /** 连赞数量 ,或者连送礼物开始数量 */
    public int num;
    /** 用户信息 */
    public UserModel fromUser;
    /** 连赞Id 或 连送礼物 Id */
    public int resourceId;
    /** 公告内容 */
    public String content                 = null;
    /** ?? 0:普通礼物  1:贵族 2:神豪 */
    public int resourceType;
    /** 连送礼物总数 */
    public int gold;
    /** 当前赠送目标Id */
    public int toUserId;

    /** 前端显示使用 ?? 是否显示toast */
    public boolean isToastShow             = false;
    /** 前端显示使用 ?? 是否被@ */
    public boolean isAtMe                  = false;

    /**
     * Copies all ten fields into a new instance without calling Object.clone, so Cloneable is not
     * needed; fromUser is shared rather than copied, so changes to that user show through both
     * instances.
     */
    @Override
    public PublicMessage clone() {
        PublicMessage pm = new PublicMessage();
        pm.type = this.type;
        pm.num = this.num;
        pm.fromUser = this.fromUser;
        pm.content = this.content;
        pm.resourceId = this.resourceId;
        pm.resourceType = this.resourceType;
        pm.gold = this.gold;
        pm.toUserId = this.toUserId;
        pm.isAtMe = this.isAtMe;
        pm.isToastShow = this.isToastShow;
        return pm;
    }

}
