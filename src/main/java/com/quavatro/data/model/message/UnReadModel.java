/*
 * Unread message count paired with a last key string.
 */
package com.quavatro.data.model.message;

/**
 * <b>功能描述：</b>未读模型 <br />
 */
public class UnReadModel {

    public int unReadCount;
    public String lastKey;
}
