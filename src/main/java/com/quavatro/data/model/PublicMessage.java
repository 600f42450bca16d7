package com.quavatro.data.model;

import com.quavatro.data.model.user.UserModel;

/**
 * Carries one message: type code and text, sender and receiver users, sequence number, remaining
 * gold, pic and repeat counts, and userNum.
 */
public class PublicMessage {
	public int type = 0;
	public String content = null;
	public boolean isToastShow = false;
	public boolean isToMe = false;
	public UserModel fromUser;
	public UserModel toUser;
	public int seqNum;
	/** 剩余金币 */
	public int gold;
	/** 剩余豹头条数 */
	public int pic;
	/** 剩余喇叭条数 */
	public int repeat;
	public int userNum;
}
