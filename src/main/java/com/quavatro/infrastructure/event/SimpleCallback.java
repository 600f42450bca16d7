package com.quavatro.infrastructure.event;

/**
 * 单条消息的事件回调接口
 * 
 * 
 */
public interface SimpleCallback extends MessageCallback{

	/**
	 * 响应消息
	 */
	public void onEvent();

}
