/*
 * Row that shows one ImageGroup's paths as a four-column grid, made tall enough to show every row
 * at once. initViews works out the square item size once from the screen width, margins and
 * spacing. bind gives the paths to the adapter and sets the grid and side-line heights from the
 * number of rows. Tapping any picture opens PickBrowseImageDialog for the whole group.
 */
package com.quavatro.ui.dialog.pickimage.cell;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavatro.R;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.pickimage.PickBrowseImageDialog;
import com.quavatro.ui.dialog.pickimage.adapter.ImageGridAdapter;
import com.quavatro.ui.dialog.pickimage.model.ImageGroup;
import com.quavatro.ui.widget.CustomBaseViewRelative;

import java.util.ArrayList;

public class PickBrowseImageGridCell extends CustomBaseViewRelative implements
		AdapterView.OnItemClickListener, CellBindable {

	private GridView					gridView;
	private ViewGroup.MarginLayoutParams	gridLayoutParams;
	private View						lineView;

	private ImageGridAdapter			adapter;
	private ImageGroup					album;

	private int							gridWidth;
	private int							gridHeight;
	private int							horizontalSpacing;
	private int							verticalSpacing;
	private int							itemSize;
	private int							itemHeight;
	/** 每行item的数量 */
	private int							columnCount;
	/** 文字上下边距 */
	private int 						textPaddingTop;
	private int 						textPaddingBottom;

	public PickBrowseImageGridCell(Context context) {
		super(context);
	}

	public PickBrowseImageGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {

		return R.layout.cell_image_grid;
	}

	@Override
	protected final void initViews() {

		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		adapter = new ImageGridAdapter((Activity) mContext);
		gridView.setAdapter(adapter);

		lineView = findViewById(R.id.line);

		gridLayoutParams = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();

		// Width uses the whole screen, minus this cell's padding, the grid's side margins and 2
		// more pixels, not the parent's measured width.
		gridWidth = getResources().getDisplayMetrics().widthPixels
				- getPaddingLeft() - getPaddingRight()
				- gridLayoutParams.leftMargin - gridLayoutParams.rightMargin
				- 2;
		horizontalSpacing = getResources().getDimensionPixelSize(
				R.dimen.cell_grid_horizontal_spacing);
		verticalSpacing = getResources().getDimensionPixelSize(
				R.dimen.cell_grid_vertical_spacing);

		columnCount = 4;

		// Example: a gridWidth of 718 and a spacing of 6 give (718 - 3 * 6) / 4 = 175 pixels per
		// square item; any fraction is dropped.
		itemSize = (int) ((gridWidth - horizontalSpacing * (columnCount - 1)) * 1.0f / columnCount);

		int textSize = getResources().getDimensionPixelSize(
				R.dimen.cell_grid_item_text_size);
		textPaddingTop = getResources().getDimensionPixelSize(
				R.dimen.cell_grid_item_text_padding_top);
		textPaddingBottom = getResources().getDimensionPixelSize(
				R.dimen.cell_grid_item_text_padding_bottom);

		// Row height stacks the caption text size, the square picture, both caption paddings and
		// the vertical spacing.
		itemHeight = textSize + itemSize + textPaddingBottom + textPaddingTop
				+ verticalSpacing;

		adapter.setItemSize(itemSize, itemHeight);
	}

	@Override
	public final void bind(Object item, int position) {

		album = (ImageGroup) item;

		ArrayList<String> imageList = album.paths;
		adapter.setItems(imageList);

		int lineCount = 0;

		// Ceiling division: 9 paths in 4 columns give 9 / 4 + 1 = 3 rows, and 8 paths give 2; an
		// empty list stays at 0 rows, giving a grid of zero height.
		if (imageList.size() > 0) {
			lineCount = imageList.size() % columnCount == 0 ? imageList.size()
					/ columnCount : imageList.size() / columnCount + 1;
		}

		gridView.getLayoutParams().width = gridWidth;

		gridHeight = lineCount * itemHeight;

		gridView.getLayoutParams().height = gridHeight;

		// The line view spans the grid plus its top and bottom margins.
		lineView.getLayoutParams().height = gridHeight
				+ gridLayoutParams.bottomMargin + gridLayoutParams.topMargin;

		requestLayout();

		adapter.notifyDataSetChanged();

		// The row's list position is used as an index into the grid. Position 0 selects nothing;
		// otherwise position + 1 is selected while position is below size - 1, and position itself
		// after that. With 10 paths, row 3 selects item 4 and row 9 selects item 9.
		if (position > 0) {

			if (position < imageList.size() - 1) {
				gridView.setSelection(position + 1);
			} else {
				gridView.setSelection(position);
			}
		}
	}

	/**
	 * Must run after initViews and before bind, because bind reads itemHeight to set the grid
	 * height. The new height is only the square plus spacing, e.g. 175 + 6 = 181. Captions are
	 * hidden only in cells the adapter creates afterwards.
	 */
	public final void refreshLayout() {

		itemHeight = itemSize + verticalSpacing;
		adapter.setItemHeight(itemHeight);

		adapter.disableSelection();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Every tap opens the same dialog for the bound group; the tapped position is not passed
		// on.
		new PickBrowseImageDialog((Activity) getContext(), album).show();
	}
}
