package com.quavatro.core.logic.weixin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 微信用户信息 (sns/userinfo 的返回)
 */
public class WxUserInfo implements Serializable {
    public String errcode;
    public String errmsg;
    public String openid;
    public String nickname;
    /** 1 男, 2 女 */
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public ArrayList<String> privilege;
    public String unionid;
}
