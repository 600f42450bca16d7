/*
 * Square picture cell for an image grid. setItemWidth gives the photo view the same width and
 * height, loadImage fetches a path through ImageHelper with a placeholder image, and setChosen
 * shows or hides the caption.
 */
package com.quavatro.ui.dialog.pickimage.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class GridCellItem extends CustomBaseViewLinear {

	private ImageView	photoShow;
	private TextView	title;

	private boolean		chosen;

	public GridCellItem(Context context) {
		super(context);

		// On devices where DeviceSdkUtil asks for it, the cell is drawn through a software layer
		// rather than hardware acceleration.
		if (DeviceSdkUtil.needsSoftwareLayer()) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Changes the layout params made at inflation, so initViews must already have run; using width
	 * for both sides keeps the photo square.
	 */
	public final void setItemWidth(int width) {

		photoShow.getLayoutParams().width = width;
		photoShow.getLayoutParams().height = width;

		requestLayout();
	}

	public final void loadImage(String path) {
		ImageRequest request = new ImageRequest(path, 6, 1);
		request.setDefaultImageRes(R.drawable.default_pic);
		ImageHelper.display(request, photoShow);
	}

	/**
	 * True shows the caption and false removes it from the layout.
	 */
	public final void setChosen(boolean chosen) {

		this.chosen = chosen;

		if (chosen) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
	}

	@Override
	protected final int getLayoutId() {

		return R.layout.cell_grid_item;
	}

	@Override
	protected final void initViews() {

		photoShow = (ImageView) findViewById(R.id.photo_show);
		title = (TextView) findViewById(R.id.title);
	}

}
