/*
 * Serializable contact-list entry: a user, its alphabet label and a showHead flag.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;

public class ContactModel implements Serializable {
	public boolean showHead;
	public UserModel user;
	public String alphabet;
}
