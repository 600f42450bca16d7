package com.quavatro.core.logic.bean;

import java.io.Serializable;

/**
 * 链接分享的内容
 */
public class GarvolioLinkShareObj implements Serializable {
    public String title;
    public String text;
    public String imageUrl;
    public String link;
}
