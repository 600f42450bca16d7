/*
 * Serializable page of gift contributors, each a user with a gift value, plus a separate total
 * count.
 */
package com.quavatro.data.model.gift;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftContributorListModel implements Serializable{

	public ArrayList<GiftContributorModel> contributors;
	public int total;
}
