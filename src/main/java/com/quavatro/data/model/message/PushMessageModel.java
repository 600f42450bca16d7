package com.quavatro.data.model.message;

import java.io.Serializable;

/**
 * 
 * <b>功能描述：</b>消息推送实体。 <br />
 */
public class PushMessageModel implements Serializable {
    /**
     * Keep this value fixed, or previously serialized data will fail to deserialize.
     */
    private static final long serialVersionUID = 1000000L;

    /** room 房间通知 publisher 观众 */
    public String type;
    /** 	
     * 房间消息 发言时间 <br />
     * 对于单聊消息? <br />
     * 为该用户最后一条信息的Key <br />
     * 其实是 最后一条信息的物理时间 <br />
     * 拉取的时候开始时间 0 ~ 现在 <br />
     * 时间未到的开始时间 -秒~现在
     */
    public String lastKey;

    /** 单聊对方Id 或 房间 */
    public int peerId;
    /**
     * peerType defaults to 0 when unset.
     */
    public int peerType;

    /** 房间消息未读Sequence数量 或 单聊未读消息数量 */
    public int unReadCount;
    /** 摘要 */
    public String summary;

    /**
     * link is null until assigned.
     */
    public String link;
}
