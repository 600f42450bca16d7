package com.quavatro.data.model.message;

import com.quavatro.data.model.user.UserModel;

/**
 * <b>功能描述：</b>消息概览 <br />
 */
public class MessageOverViewModel {
    
    /** 所有者的Id */
    public int belongUserId;
    /** 未读消息数 */
    public int unReadCount;
    /** 最后一条消息的Id */
    public String lastMessageId;
    
    /** 消息的物理时间 */
    public long lastTime;
    /** 最后的内容 */
    public String lastContent;
    /** 交谈对象的类型 */
    public int peerType;
    /** 交谈对象的信息 */
    public UserModel peerUser;
    
    /** true 是系统消息为 */
    public boolean isSystemCenter;
    
    /**
     * 是否该用户的消息被屏蔽了
     */
    public boolean shield;
    
}
