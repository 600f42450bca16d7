/*
 * Row that shows one line of text, the string form of whatever object it is bound to.
 */
package com.quavatro.ui.dialog.pickimage.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class PickBrowseImageGenreCell extends CustomBaseViewRelative implements CellBindable {

	private TextView	nameView;

	public PickBrowseImageGenreCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {

		return R.layout.cell_mytrack_genre;
	}

	@Override
	protected final void initViews() {

		nameView = (TextView) findViewById(R.id.title);
	}

	@Override
	public final void bind(Object item, int position) {

		// Relies on toString, so a null item throws a NullPointerException here.
		nameView.setText(item.toString());
	}

}
