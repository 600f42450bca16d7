/*
 * Serializable pairing of a user with an int gift value.
 */
package com.quavatro.data.model.gift;

import com.quavatro.data.model.user.UserModel;

import java.io.Serializable;

public class GiftContributorModel implements Serializable{

	public UserModel user;
	public int giftvalue;
	
}
