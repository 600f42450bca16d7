package com.quavatro.infrastructure.event;

/**
 * 消息的回调
 * 
 */
public interface MessageCallback {

	/**
	 * 响应消息
	 */
	public void onMessage(int what, int arg1, int arg2, Object payload);

}
