/*
 * Serializable holder for the fields parsed from a verify-code check response; toString prints
 * each one under its snake_case JSON key name.
 */
package com.quavatro.ui.view.login.regiseter.bean;

import java.io.Serializable;

public class CheckVerifyCodeBean implements Serializable {

	public String eventId;

	public int status;

	public double price;

	public double currency;

	public String errorText;
	
	@Override
	public String toString() {
		return "CheckVerifyCodeBean [event_id=" + eventId + ", status=" + status
				+ ", price=" + price + ", currency=" + currency + ", error_text="
				+ errorText + "]";
	}

}
