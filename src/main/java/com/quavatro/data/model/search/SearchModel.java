/*
 * Generic search result that holds the matched items, a match flag and a total count.
 */
package com.quavatro.data.model.search;

import java.util.List;

public class SearchModel<T>{

	public List<T> list;
	public boolean match;
	public int total;
}
