/*
 * Unread-message prompt data with counts and resource ids for messages and gifts, display flags
 * and a share link.
 */
package com.quavatro.data.model.message;

/**
 * 
 * <b>功能描述：</b>未读消息提示数据实体。 <br />
 */
public class PopupMessageModel {

    /** 参考{@link PushMessageModel#type} */
    public String type;
    public int num;
    public int resourceId;

    public int giftNum;
    public int giftResouceId;

    /** 删除下方显示 */
    public boolean canDelete;
    /** 置顶 */
    public boolean isTop;

    public String shareUrl;
}
