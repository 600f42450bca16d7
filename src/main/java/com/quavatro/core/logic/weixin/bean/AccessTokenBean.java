/*
 * Carries the fields AccessTokenBean parsing reads from the WeChat access-token JSON; errcode
 * stays empty on success.
 */
package com.quavatro.core.logic.weixin.bean;

import java.io.Serializable;

public class AccessTokenBean implements Serializable {
    public String errcode;
    public String errmsg;
    public String accessToken;
    public long expiresIn;
    public String refreshToken;
    public String openid;
    public String scope;
}
