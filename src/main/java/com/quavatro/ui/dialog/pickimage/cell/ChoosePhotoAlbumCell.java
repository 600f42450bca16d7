/*
 * List row for one PhotoAlbum. bind first shows a placeholder, then asks the shared ImageLoader to
 * load the album's path at the cell icon size. It also fills in the title and the image count, and
 * shows a marker only when the album is chosen.
 */
package com.quavatro.ui.dialog.pickimage.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image3.ImageLoader;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class ChoosePhotoAlbumCell extends CustomBaseViewRelative implements CellBindable {

	private ImageView	albumImage;
	private TextView	albumName;
	private TextView	albumSize;
	private ImageView	chosenIcon;

	public ChoosePhotoAlbumCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {

		return R.layout.cell_choose_photoalbum;
	}

	@Override
	protected final void initViews() {

		albumImage = (ImageView) findViewById(R.id.img_album);
		albumName = (TextView) findViewById(R.id.txt_album_name);
		albumSize = (TextView) findViewById(R.id.txt_album_size);
		chosenIcon = (ImageView) findViewById(R.id.img_chosen);

	}

	@Override
	public final void bind(Object obj, int poistion) {

		PhotoAlbum data = (PhotoAlbum) obj;
		String log = "album.path:" + data.path;
		DLOG.a();

		// The placeholder is set before loading so that a reused row does not keep showing the
		// previous album's picture while the new one arrives.
		albumImage.setImageResource(R.drawable.default_pic_s);
		
		// The target size comes from the cell icon width and height dimension resources, already
		// in pixels.
		ImageLoader.getInstance().display(data.path,
				getResources().getDimensionPixelSize(R.dimen.cell_icon_width),
				getResources().getDimensionPixelSize(R.dimen.cell_icon_height),
				albumImage);

		albumName.setText(data.title);
		// The count is followed by a Chinese counter character, so an imageCount of 12 shows as
		// "12张".
		albumSize.setText("" + data.imageCount + "张");

		// GONE rather than INVISIBLE, so the marker takes no space in an unchosen row.
		chosenIcon.setVisibility(data.chosen ? View.VISIBLE : View.GONE);

	}

}
