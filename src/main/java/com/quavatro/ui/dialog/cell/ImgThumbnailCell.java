/*
 * A grid cell that shows an image thumbnail sized by the static thumbWidth and thumbHeight, loaded
 * through the shared ImageLoader from each ImageTag's label.
 */
package com.quavatro.ui.dialog.cell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.image3.ImageLoader;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.pickimage.model.ImageTag;
import com.quavatro.ui.widget.CustomBaseViewRelative;

/**
 * Shows an image thumbnail.
 */
public class ImgThumbnailCell extends CustomBaseViewRelative implements CellBindable {

	/**
	 * Shared by every instance and read once in initViews, so later changes do not resize cells
	 * that already exist.
	 */
	public static int thumbWidth;
	public static int thumbHeight;

	private ImageView thumbnail;

	public ImgThumbnailCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.cell_user_photo;
	}

	@Override
	protected final void initViews() {
		thumbnail = (ImageView) findViewById(R.id.img_photo_thumbnail);
		final ViewGroup.LayoutParams lps = thumbnail.getLayoutParams();
		lps.width = thumbWidth;
		lps.height = thumbHeight;
	}

	@Override
	public final void bind(Object obj, int position) {
		final ImageTag image = (ImageTag) obj;
		if (image.selected) {
			// A selected tag shows the camera drawable and asks the loader for the "default" key
			// instead of its label.
			thumbnail.setImageResource(R.drawable.global_photo_camera);
			ImageLoader.getInstance().display("default", thumbWidth, thumbHeight, thumbnail);
		} else {

			// The placeholder is set first, so a reused cell drops its old image before the loader
			// is called.
			thumbnail.setImageResource(R.drawable.default_pic_s);
			ImageLoader.getInstance().display(image.label, thumbWidth, thumbHeight, thumbnail);
		}

	}

}
