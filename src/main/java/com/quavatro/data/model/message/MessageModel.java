/*
 * Serializable chat message record carrying ids, time, text, an optional voice payload, the
 * sender, and voice play and send status.
 */
package com.quavatro.data.model.message;

import com.quavatro.data.model.user.UserModel;

import java.io.Serializable;

/**
 * <b>功能描述：</b>消息数据类型 <br />
 */
public class MessageModel implements Serializable {

    /** 自增加主键 */
    public int primaryId;
    /** 消息Id */
    public String messageId;
    /** 是否需要显示时间 */
    public boolean showTime;

    /** 物理时间 */
    public long time;

    /** 信息内容 */
    public String content;
    public int userId;
    public int belongUserId;

    /** 语音消息负荷 */
    public VoiceModel voice;
    /** 信息发送者 */
    public UserModel fromUser;

    /** 添加语音消息播放状态 */
    public int volcePlayType;
    /** 添加消息发送状态 */
    public int sendStatus;
    
    /**
     * 1:语音;0:文字
     */
    public int fromType;
    
    /**
     * 是否该用户的消息被屏蔽了
     */
    public boolean shield;
    
    /**
     * A free string with no values fixed here, unlike the int fromType.
     */
    public String type;
}
