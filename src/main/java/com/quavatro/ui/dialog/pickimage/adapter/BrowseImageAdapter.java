/*
 * Adapter for a list that mixes two kinds of rows, picked per entry by CellItem.type: type 1 shows
 * a text row through PickBrowseImageGenreCell and type 2 shows an image grid through
 * PickBrowseImageGridCell. Each row is bound to its entry's data object.
 */
package com.quavatro.ui.dialog.pickimage.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ui.adapter.BaseHolderAdapter;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.pickimage.model.CellItem;
import com.quavatro.ui.dialog.pickimage.cell.PickBrowseImageGenreCell;
import com.quavatro.ui.dialog.pickimage.cell.PickBrowseImageGridCell;

public final class BrowseImageAdapter extends BaseHolderAdapter<CellItem> {

	@Override
	public final int getItemViewType(int position) {
		return getItem(position).type;
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		// Only new views are built here; a recycled view is reused as it is, because the list
		// hands back only views of the same item type.
		if (view == null) {

			switch (getItemViewType(position)) {

			case 1:
				view = new PickBrowseImageGenreCell(activity);
				break;

			case 2:
				// Grid rows in this list call refreshLayout, which drops the caption height from
				// each grid row and hides captions in the grid's cells.
				view = new PickBrowseImageGridCell(activity);
				((PickBrowseImageGridCell) view).refreshLayout();
				break;

			}

		}

		((CellBindable) view).bind(getItem(position).data, position);

		return view;
	}

}
