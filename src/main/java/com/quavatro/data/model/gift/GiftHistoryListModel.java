/*
 * Serializable page of gift history entries with start and end ids and an is_next flag.
 */
package com.quavatro.data.model.gift;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftHistoryListModel implements Serializable{

	public int end_id;
	public int start_id;
	public boolean is_next;
	
	public ArrayList<GiftHistoryModel> history;
}
