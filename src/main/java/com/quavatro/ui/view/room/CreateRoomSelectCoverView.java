/*
 * Lets the user pick a local image as a room cover, uploads it, then creates and opens a room with
 * it. Tapping the cover opens PickLocalImageDialog. The chosen path comes back through
 * onDialogResult, which reveals the next button, uploads the bytes and previews the image, and
 * uploadCallback stores the returned url in coverUrl. Tapping next calls RoomController.createRoom
 * with that url and the categoryId read in enter, and createRoomCallback then joins the new room
 * and finishes the activity. Both callbacks share loadingDialog, and the creation callback also
 * uses parentDialog and sets the coverUploaded flag that the upload callback checks.
 */
package com.quavatro.ui.view.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.logic.room.RoomSettingController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image3.ImageLoader;
import com.quavatro.ui.callback.DialogResultListener;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.ui.widget.TitleBar;

import java.io.File;

import org.json.JSONObject;

public class CreateRoomSelectCoverView extends SwipeNavPage implements View.OnClickListener, DialogResultListener {
	
	private final String logTag = "CreateRoomSelectCoverView";
	
	private ImageView coverView;
	private Button nextButton;
	private TextView selectCoverText;
	private TitleBar titleBar;
	
	/**
	 * The dialog that delivered the picked image, kept so it can be dismissed once the room
	 * exists.
	 */
	private Dialog parentDialog;
	/**
	 * Created on the first createRoom start and reused after that; both callbacks dismiss it.
	 */
	private LoadingDialog loadingDialog;
	
	private int categoryId = 0;
	/**
	 * Empty until an upload returns a url; createRoom sends whatever it holds at the moment next
	 * is tapped.
	 */
	private String coverUrl = "";
	private int roomId = 0;
	/**
	 * Becomes true only after a room is created here, so any later upload result also updates the
	 * cover of AccountManager.myRoomId.
	 */
	private boolean coverUploaded = false;
	
	public CreateRoomSelectCoverView(Context context) {
		super(context);
		inflateLayout(R.layout.room_create_upload_image);
		
		this.titleBar = (TitleBar) findViewById(R.id.title_bar);
		this.coverView = (ImageView) findViewById(R.id.cover);
		this.nextButton = (Button) findViewById(R.id.next);
		this.selectCoverText = (TextView) findViewById(R.id.txt_select_cover);

		titleBar.setTitle(RT.getString(R.string.view_title_room_select_image));
		
		coverView.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Hidden until onDialogResult sees an existing file, so next cannot be tapped before a
		// cover has been picked.
		nextButton.setVisibility(View.GONE);
		
		// Paired with the unregister in onDetachedFromWindow; message 50001 brings the activity
		// bar back.
		MessageDispatcher.getInstance().register(50001, this.eventListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(50001, this.eventListener);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void enter() {
		// The category id comes from the page param's data, parsed to an int for createRoom.
		this.categoryId = NumberUtils.parseInt(this.getViewParam().data);
	}

	// from DialogResultListener
	@Override
	public void onDialogResult(Dialog dialog, String... data) {
		this.parentDialog = dialog;
		// data[0] is the local path of the picked image; a path with no file behind it changes
		// nothing on the page except parentDialog.
		File file = new File(data[0]);
		if (file.exists()) {
			
			nextButton.setVisibility(View.VISIBLE);
			
			try {
				// If reading the file throws, the catch below skips both the upload and the
				// preview.
				byte[] bytes = AppHelper.readFileBytes(file);
				NetworkHelper2.getInstance().uploadPicture(bytes, uploadCallback);
				
				float density = getResources().getDisplayMetrics().density; 
				// The preview is sized in dp and converted to pixels, e.g. at density 2.0 this
				// gives 426 by 250.
				int imageWidth = (int) (213 * density);
				int imageHeight = (int) (125 * density);
				
				ImageLoader.getInstance().display(data[0], imageWidth, imageHeight, coverView);
				// The ImageView's own layout size is set to the same pixel size as the preview
				// request.
				coverView.getLayoutParams().width = imageWidth;
				coverView.getLayoutParams().height = imageHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover:
			// Request code 8 is passed to the picker, and its result arrives through
			// onDialogResult.
			PickLocalImageDialog dialog = new PickLocalImageDialog((Activity)getContext());
			dialog.setRequestCode(8);
			dialog.show();
			break;
			
		case R.id.next:
			// Default room name is the user's nickname, or a prefix plus user_id when the nickname
			// is empty, with a fixed suffix appended in both cases.
			String roomName = AccountManager.getInstance().copyUser().nick_name;
			if (StringUtil.isEmpty(roomName)) {
				roomName = RT.getString(R.string.room_create_default_name_pre) + AccountManager.getInstance().copyUser().user_id;
			}
			roomName = roomName + RT.getString(R.string.room_create_default_name);
			RoomController.instance.createRoom(roomName, this.coverUrl,
					this.categoryId, this.createRoomCallback);
			break;
		}
	}
	
	BaseCallback uploadCallback = new BaseCallback() {

		@Override
		public void onStart() {}

		@Override
		public void onError(int error, String message, int statusCode) {
			// An error code of -1 leaves the loading dialog showing; any other code dismisses it.
			if (error != -1) {
				AppHelper.dismissDialog(loadingDialog);
			}
		}

		@Override
		public void onJson(JSONObject json, int statusCode) {
			AppHelper.dismissDialog(loadingDialog);
			// The hint is hidden as soon as any upload response arrives, even one without a url.
			selectCoverText.setVisibility(View.GONE);
			if (json != null) {
				try {
					// A missing url key throws and is swallowed, leaving coverUrl as it was.
					coverUrl = json.getString("url");
					DLOG.log();
					// Only true after a room was created here, so this changes the cover of that
					// existing room instead of waiting for createRoom.
					if (coverUploaded) {
						RoomSettingController.instance.modifyImage(AccountManager.myRoomId, coverUrl, AreaCatalog.getInstance().defaultAreaCode);
					}
				} catch (Exception e) {}
			}
		}
	};
	
	BaseCallback createRoomCallback = new BaseCallback() {

		@Override
		public void onStart() {
			// Built lazily on the first creation attempt; later attempts reuse the same dialog and
			// only reset its subtitle.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getContext());
			}
			loadingDialog.setSubtitle(RT.getString(R.string.room_setting_tip_creating));
			loadingDialog.show();
		}

		@Override
		public void onError(int error, String message, int statusCode) {
			DLOG.log();
			// Same -1 rule as the upload callback: only other codes dismiss the dialog and show
			// the failure toast.
			if (error != -1) {
				AppHelper.dismissDialog(loadingDialog);
				DelayedToast.showToastDelayed(RT.getString(R.string.room_setting_error_create_failed));
			}
		}

		@Override
		public void onJson(JSONObject json, int statusCode) {
			AppHelper.dismissDialog(loadingDialog);
			DLOG.log();
			if (json != null) {
				roomId = json.optInt("");
				// Stored globally before joinRoom below, which reads it back as the area code.
				AreaCatalog.getInstance().defaultAreaCode = json.optString("area");
			}
			// A roomId of zero or less counts as failure and only shows the toast, leaving the
			// page open.
			if (roomId > 0) {
				// OPEN ROOM
				AppHelper.dismissDialog(parentDialog);
				
				hideActivityBar();
				
				// 设置要进入房间的roomId
				AccountManager.myRoomId = roomId;
				coverUploaded = true;
				// myRoomId is set before message 50090 is posted and the room is joined, so
				// anything reacting to either sees the new id.
				MessageDispatcher.getInstance().post(50090, roomId, 0, null);
				Navigator.joinRoom(getContext(), roomId, 0, "", AreaCatalog.getInstance().defaultAreaCode);
				((BaseActivity)getContext()).finish();
			} else {
				DelayedToast.showToastDelayed(RT.getString(R.string.room_setting_error_create_failed));
			}
		}
	};
	
	MessageCallback eventListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object content) {
			showActivityBar();
		}
	};
}
