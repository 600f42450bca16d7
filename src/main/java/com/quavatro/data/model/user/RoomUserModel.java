/*
 * Serializable pairing of a user ID with a role string.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;

public class RoomUserModel implements Serializable{
	
	public String role;
	
	public int uid;

}
