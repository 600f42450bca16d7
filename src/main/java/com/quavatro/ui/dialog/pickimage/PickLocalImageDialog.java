/*
 * Entry dialog of the image picker. It starts a fresh shared dialog stack, records the owning
 * activity in DialogStackHolder, loads the local photo albums through PhotoAlbumLoader and shows
 * the chosen album's thumbnails in a grid. The first cell of every album is a shared capture tag:
 * tapping it dismisses the dialog and starts a capture, while tapping a file opens the crop dialog
 * in a mode chosen from requestCode. Tapping the title opens the album chooser, whose pick comes
 * back through onAlbumSelected. Once a dismiss listener is set, dismissal also clears the shared
 * stack and activity.
 */
package com.quavatro.ui.dialog.pickimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.image3.ImageLoader;
import com.quavatro.infrastructure.util.image3.PhotoAlbumLoader;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.cell.ImgThumbnailCell;
import com.quavatro.ui.dialog.pickimage.model.ImageTag;
import com.quavatro.ui.dialog.pickimage.model.PhotoAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class PickLocalImageDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, ChoosePhotoAlbumChooseDialog.AlbumSelectListener {

	private ImageButton backButton;
	private TextView titleView;
	private GridView gridView;
	private ReflectCellAdapter<ImageTag> imageAdapter;
	private ArrayList<ImageTag> images;

	private PhotoAlbumLoader imageLoader;
	private ArrayList<PhotoAlbum> albums;
	/**
	 * Starts at 1001. onItemClick maps it to a capture call or a crop mode, so the caller sets it
	 * before any cell is tapped.
	 */
	private int requestCode = 1001;

	public PickLocalImageDialog(Activity activity) {
		super(activity, R.style.IphoneDialog);

		// The cast requires the owner to be a BaseActivity. Any other Activity makes it throw
		// ClassCastException.
		DialogStackHolder.activity = (BaseActivity) activity;
		setOwnerActivity(activity);

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// Replaces any earlier stack, so dialogs opened from here, such as the browse dialog, push
		// onto this session's stack.
		DialogStackHolder.dialogStack = new Stack<Dialog>();
		DialogStackHolder.dialogStack.push(this);

		setContentView(R.layout.dialog_pickimage);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setOnClickListener(this);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.live_arrow_up, 0);

		setTitle(RT.getString(R.string.userhome_all_photos));

		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);

		// Square thumbnails: both static sizes get the same screen-based width, and they are set
		// before the adapter is created.
		ImgThumbnailCell.thumbHeight = ImgThumbnailCell.thumbWidth = AppHelper
				.getScreenItemWidth(DialogStackHolder.activity);

		imageAdapter = new ReflectCellAdapter<ImageTag>(ImgThumbnailCell.class);
		gridView.setAdapter(imageAdapter);

		// The adapter starts on an empty list, so the grid has data to bind before the albums
		// arrive.
		images = new ArrayList<ImageTag>();
		imageAdapter.setItems(images);

		imageLoader = new PhotoAlbumLoader(getContext());

		imageLoader.loadAlbums(new AlbumLoadListener());
	}

	/**
	 * 加载本地图片结果回调
	 */
	private final class AlbumLoadListener implements PhotoAlbumLoader.AlbumCallback {

		/**
		 * Shown in onStart and dismissed through CommonUtil in onLoaded.
		 */
		private LoadingDialog loadingDialog = null;

		@Override
		public final void onStart() {

			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.show();
		}

		@Override
		public final void onLoaded(ArrayList<PhotoAlbum> data) {
			CommonUtil.dismissDialog(loadingDialog);
			albums = data;
			// One ImageTag instance, marked selected, is inserted at index 0 of every album.
			// onItemClick treats a selected tag as the capture entry, not as a file.
			ImageTag capturePic = new ImageTag();
			capturePic.selected = true;
			for (PhotoAlbum a : data) {
				a.tags.add(0, capturePic);
			}
			// With at least one album, the first one becomes the title, the chosen album and the
			// grid source.
			if (CommonUtil.isListEmpty(data) == false) {
				setTitle(data.get(0).title);
				data.get(0).chosen = true;
				imageAdapter.setItems(data.get(0).tags);
			} else {

				// With no albums and external storage that cannot be written, only a toast shows
				// and albums stays the loaded empty list. Otherwise a single default album holding
				// just the capture tag is built, so capture still works.
				if (!AppHelper.canWriteExternal()) {
					DelayedToast
							.showToastDelayed(RT
									.getString(R.string.userhome_sdcard_unmounted_tip));
				} else {
					DelayedToast
							.showToastDelayed(RT
									.getString(R.string.userhome_local_photoalbum_unavailable));

					albums = new ArrayList<PhotoAlbum>();
					PhotoAlbum defaultPhotoAlbum = new PhotoAlbum(
							RT.getString(R.string.userhome_allphotos));
					defaultPhotoAlbum.tags.add(0, capturePic);
					albums.add(0, defaultPhotoAlbum);
					imageAdapter.setItems(albums.get(0).tags);
				}
			}
		}
	}

	private void setTitle(String title) {
		this.titleView.setText(title);
	}

	public final void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			ChoosePhotoAlbumChooseDialog dialog = new ChoosePhotoAlbumChooseDialog(
					getOwnerActivity(), albums);
			dialog.setAlbumSelectListener(this);
			dialog.show();
			break;
		case R.id.back:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every dismiss, including the one before a capture starts.
		ImageLoader.getInstance().clearCache();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ImageTag tag = imageAdapter.getItem(position);
		// A selected tag is the capture entry. 2035 and 2036 each have their own AppHelper call, 8
		// starts a capture with 8, and any other value starts one with 1001.
		if (tag.selected) {
			dismiss();
			if (requestCode == 2035) {
				AppHelper.startCaptureForUserInfo(
						(BaseActivity) getOwnerActivity(), requestCode);
			} else if (requestCode == 2036) {
				AppHelper.startCaptureForUserPhoto(
						(BaseActivity) getOwnerActivity(), requestCode);
			} else if (requestCode == 8) {
				AppHelper.startCapture((BaseActivity) getOwnerActivity(),
						8);
			} else {
				AppHelper.startCapture((BaseActivity) getOwnerActivity(), 1001);
			}
		} else {
			// The tag's label is used as a file path. A missing file only shows a toast.
			File f = new File(tag.label);
			if (f.exists() == false) {
				DelayedToast.showToastDelayed(RT
						.getString(R.string.userhome_pic_noexsists));
			} else {

				// requestCode picks the crop mode: 2035 gives 3, 2036 gives 5, 8 gives 8, and any
				// other value gives 1.
				if (requestCode == 2035) {
					DialogHelper.showCropDialog(getContext(), f,
							3);
				} else if (requestCode == 2036) {
					DialogHelper.showCropDialog(getContext(), f,
							5);
				} else if (requestCode == 8) {
					DialogHelper.showCropDialog(getContext(), f,
							8);
				} else {
					DialogHelper.showCropDialog(getContext(), f,
							1);
				}

			}
		}
	}
	
	@Override
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		// The wrapper is installed even when listener is null, so the shared reset still runs. A
		// caller's listener runs before the reset.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss(dialog);
				}
				// Once the picker is dismissed, the shared stack is emptied and the shared activity dropped.
				DialogStackHolder.dialogStack.clear();
				DialogStackHolder.activity = null;
			}
		});
	}

	public static void noOp() {

	}

	@Override
	public final void onAlbumSelected(PhotoAlbum album) {
		// Only the title and grid source change here. The chooser has already set the chosen
		// flags.
		setTitle(album.title);
		imageAdapter.setItems(album.tags);
	}

}
