/*
 * Turns a list of image paths into GridCellItem views, each square at the set width, with captions
 * shown unless disableSelection was called.
 */
package com.quavatro.ui.dialog.pickimage.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ui.adapter.BaseHolderAdapter;
import com.quavatro.ui.dialog.pickimage.cell.GridCellItem;

public final class ImageGridAdapter extends BaseHolderAdapter<String> {
	private int								itemWidth;
	private int								itemHeight;
	private boolean							selectable	= true;

	public ImageGridAdapter(Activity activity) {
		super(activity);
	}

	public final void setItemSize(int w, int h) {
		itemWidth = w;
		itemHeight = h;
	}

	public final void setItemHeight(int i) {
		itemHeight = i;
	}

	public final void disableSelection() {
		selectable = false;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		GridCellItem item;

		// Width and caption visibility are applied only when a cell is created, so setItemSize and
		// disableSelection must come before the grid first draws; recycled cells keep their first
		// settings.
		if (view == null) {

			item = new GridCellItem(activity);
			item.setItemWidth(itemWidth);
			item.setChosen(selectable);

		} else {

			item = (GridCellItem) view;

		}

		item.loadImage(getItem(position).toString());

		return item;
	}

}
