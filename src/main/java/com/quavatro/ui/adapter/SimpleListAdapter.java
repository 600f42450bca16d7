/*
 * Minimal list adapter base that holds an item list. setItems swaps the list without notifying the
 * view, so callers trigger notifyDataSetChanged themselves.
 */
package com.quavatro.ui.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 
 * 简单的Adapter
 * 
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

	protected List<T> items;

	public final void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? 0 : items.get(position);
	}
}
