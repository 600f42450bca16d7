/*
 * Serializable message peer that defaults to type 1, the user case, with user left null.
 */
package com.quavatro.data.model.message;

import com.quavatro.data.model.user.UserModel;

import java.io.Serializable;

/**
 * <b>功能描述：</b>发送方 <br />
 */
public class PeerModel implements Serializable {
    private static final long serialVersionUID = -5886107480984615852L;

    /** 0 房间 1 用户 */
    public int peerType = 1;

    /** 用户 */
    public UserModel user;
}
