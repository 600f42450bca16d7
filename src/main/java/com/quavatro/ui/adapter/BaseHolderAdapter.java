/*
 * Base adapter for list and grid views that reuse rows through holders. When no recycled view is
 * given, getView asks createHolder for a CellHolder and stores it as the view's tag. On reuse it
 * reads the holder back from the tag, then calls bind with the item at that position. Subclasses
 * supply holders by overriding createHolder, since the base version returns null. Items live in a
 * replaceable list, and setItems and clear notify the attached view.
 */
package com.quavatro.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavatro.R;

import java.util.List;

/**
 * 
 * <h1>ListView/GridView的Adapter</h1>
 * 
 **/
public abstract class BaseHolderAdapter<T> extends BaseAdapter {

	/*****************************
	 * shell
	 *****************************/

	public abstract class BaseCellHolder<T> implements CellHolder<T> {

		protected View rootView;

		public BaseCellHolder(LayoutInflater inflater) {
			// Every holder inflates the same cell_hall_room_group layout with no parent, whatever
			// the subclass.
			rootView = inflater.inflate(R.layout.cell_hall_room_group, null);
		}

		protected final View findView(int id) {
			return rootView == null ? null : rootView.findViewById(id);
		}

		@Override
		public final View getView() {
			return rootView;
		}
	}

	public interface CellHolder<T> {
		void bind(T item);

		View getView();
	}

	protected Activity activity;

	public BaseHolderAdapter() {
		super();
	}

	public BaseHolderAdapter(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	/*****************************
	 * body
	 *****************************/

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// A negative or out-of-range position gives null, and getView passes that null on to bind.
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		CellHolder<T> holder = null;

		if (convertView == null) {
			// Uses LayoutInflater.from(activity), so only an adapter built with the Activity
			// constructor has a context here; the no-argument constructor leaves activity null.
			holder = createHolder(LayoutInflater.from(activity));
			view = holder.getView();
			view.setTag(holder);
		} else {
			@SuppressWarnings("unchecked")
			CellHolder<T> tmpHolder = (CellHolder<T>) convertView.getTag();
			holder = tmpHolder;
			view = convertView;
		}

		// bind
		T item = getItem(position);
		holder.bind(item);

		return view;
	}

	protected CellHolder<T> createHolder(LayoutInflater inflater) {
		return null;
	}

	/*****************************
	 * custom
	 *****************************/

	public LayoutInflater inflater;

	protected List<T> items;

	public final void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final List<T> getItems() {
		return items;
	}

	public final void clear() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}
}
