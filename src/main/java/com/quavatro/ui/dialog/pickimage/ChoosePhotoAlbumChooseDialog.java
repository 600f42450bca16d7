/*
 * Bottom-anchored list dialog that lets the user pick one album from a list supplied by the
 * caller. Each row is drawn through a reflective cell adapter. Tapping a row marks that album as
 * the only chosen one, dismisses the dialog and then reports the album to the registered listener,
 * if there is one. The field holds the caller's own list, so the chosen flags set here land on the
 * caller's PhotoAlbum objects.
 */
package com.quavatro.ui.dialog.pickimage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.ui.dialog.pickimage.cell.ChoosePhotoAlbumCell;

import java.util.ArrayList;
import java.util.Iterator;

public class ChoosePhotoAlbumChooseDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private ReflectCellAdapter<PhotoAlbum> adapter;
	private AlbumSelectListener listener;
	private ArrayList<PhotoAlbum> albums;

	public ChoosePhotoAlbumChooseDialog(Activity activity, ArrayList<PhotoAlbum> albums) {
		super(activity, R.style.IphoneDialog);
		setContentView(R.layout.dialog_choose_photoalbum);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// A no-argument ColorDrawable is transparent, so it replaces the themed window background
		// and only the layout's own views show.
		window.setBackgroundDrawable(new ColorDrawable());
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(new ColorDrawable(activity.getResources()
				.getColor(R.color.global_black)));
		listView.setDividerHeight(activity.getResources().getDimensionPixelSize(
				R.dimen.global_line_height));

		listView.setOnItemClickListener(this);
		this.albums = albums;
		adapter = new ReflectCellAdapter<PhotoAlbum>(ChoosePhotoAlbumCell.class);
		listView.setAdapter(adapter);
		adapter.setItems(this.albums);

	}
	
	public final void setAlbumSelectListener(AlbumSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The album is read from the adapter before any flag changes. The loop below matches
		// adapter positions to the albums list by index, and both were filled from the same list.
		PhotoAlbum album = adapter.getItem(position);
		ArrayList<PhotoAlbum> data = albums;
		int i = 0;
		Iterator<PhotoAlbum> iterator = data.iterator();
		while (iterator.hasNext()) {
			PhotoAlbum temp = iterator.next();
			// Only the album at the tapped position ends with chosen set to true. For example,
			// tapping position 2 in a list of 4 clears the flags at 0, 1 and 3.
			if (i == position) {
				temp.chosen = true;
			} else {
				temp.chosen = false;
			}
			i++;
		}
		adapter.notifyDataSetChanged();
		dismiss();
		
		// 通知外部相册选择了
		if(listener != null) {
			// The dialog is already dismissed when this runs. With no listener, the tap only
			// updates the flags.
			listener.onAlbumSelected(album);
		}
		
	}
	
	/**
	 * Receives the same PhotoAlbum instance that is held in the list, with its chosen flag already
	 * set.
	 */
	public static interface AlbumSelectListener {

		void onAlbumSelected(PhotoAlbum album);
		
	}

}
