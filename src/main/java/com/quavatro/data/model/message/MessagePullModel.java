/*
 * Paging state for message history; it starts with an empty lastKey and hasNext false.
 */
package com.quavatro.data.model.message;

/**
 * <b>功能描述：</b>消息拉取历史 <br />
 */
public class MessagePullModel {

    public String lastKey  = "";
    public boolean hasNext = false;
}
