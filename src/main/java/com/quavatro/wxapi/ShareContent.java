package com.quavatro.wxapi;

import android.graphics.Bitmap;

/**
 * 分享内容，各分享渠道共用
 */
public class ShareContent {

    /** 分享类型 */
    public int type;
    /** 内容类型(微博分享使用) */
    public int contentType;

    public String title = "";
    /** 描述 */
    public String desc = "";
    /** 附加在分享文字后的内容 */
    public String suffix = "";

    public String imageUrl = "";
    /** 点击后打开的地址 */
    public String targetUrl = "";

    public String roomId = "";

    public Bitmap bitmap;
    /** 缩略图 */
    public Bitmap thumbBitmap;
}
