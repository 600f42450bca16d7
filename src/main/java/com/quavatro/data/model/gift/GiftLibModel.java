/*
 * Serializable gift library: a gift list with a separate total count.
 */
package com.quavatro.data.model.gift;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftLibModel implements Serializable{

	public int total;
	public ArrayList<GiftModel> gifts;
}
