package com.quavatro.data.model.message;

import java.io.Serializable;

/**
 * <b>功能描述：</b>发送消息参数类型 <br />
 */
public class MessageParam implements Serializable {

    /** 接收方 */
    public PeerModel peer;
    /** 信息 */
    public String message;
}
