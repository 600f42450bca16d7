/*
 * Serializable holder for request_id, status and error_text from a verify-code request response;
 * toString labels each field with its JSON key name.
 */
package com.quavatro.ui.view.login.regiseter.bean;

import java.io.Serializable;

/**
 * nexmo通讯验证码获取匹配的bean
 */
public class NexmoVerifyCodeBean implements Serializable {

	public String requestId;

	public int status;

	public String errorText;

	@Override
	public String toString() {
		return "NexmoVerifyCodeBean [request_id=" + requestId + ", status=" + status
				+ ", error_text=" + errorText + "]";
	}
	
    
}
