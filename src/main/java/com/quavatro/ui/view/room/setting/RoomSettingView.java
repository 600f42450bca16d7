/*
 * Edits a room's settings and sends the changes to RoomSettingController. enter fills the fields
 * from the RoomModel given as the view parameter. Name, notice and description are edited through
 * input dialogs, and the image through a local picker whose upload stores the returned URL. The
 * three limit values live in int fields that are seeded from RoomManager and replaced by messages
 * 60011 to 60013. saveRoomSettings compares the edited values with the room and with RoomManager
 * and marks unchanged ones, and it runs from both the save button and onDetachedFromWindow.
 */
package com.quavatro.ui.view.room.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.logic.room.RoomSettingController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.ManagerModel;
import com.quavatro.data.model.room.RoomLimitModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image3.ImageLoader;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.callback.DialogResultListener;
import com.quavatro.ui.dialog.InputDialog;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.ui.view.room.dialog.RoomLimitSelectDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomSettingView extends SwipeNavPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogResultListener {

	private final String viewTag = "live.room.set.main";

	public RoomSettingView(Context context) {
		super(context);
		inflateLayout(R.layout.room_setting);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.rbtn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(RT.getString(R.string.room_setting_save));
		saveButton.setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.photo_show);
		roomNumberText = (TextView) findViewById(R.id.room_number);
		nameText = (TextView) findViewById(R.id.name);
		noticeText = (TextView) findViewById(R.id.notice);
		noticeText.setOnClickListener(this);

		descText = (TextView) findViewById(R.id.desc);
		descText.setOnClickListener(this);

		numLimitLabel = (TextView) findViewById(R.id.txt_label_num_limit);

		modeToggle = (ToggleButton) findViewById(R.id.toggle_mode);
		modeToggle.setOnCheckedChangeListener(this);
		passwordToggle = (ToggleButton) findViewById(R.id.toggle_psw);
		passwordToggle.setOnCheckedChangeListener(this);

		passwordEdit = (EditText) findViewById(R.id.password);
		singLevelText = (TextView) findViewById(R.id.sing_selecttitle);
		wealthLevelText = (TextView) findViewById(R.id.chat_wealthlevel_selecttitle);
		chatFreqText = (TextView) findViewById(R.id.chat_freq_selecttitle);
		managerCountText = (TextView) findViewById(R.id.manager_settings);

		nameLayout = findViewById(R.id.lay_name);
		nameLayout.setOnClickListener(this);

		imageLayout = findViewById(R.id.lay_image);
		imageLayout.setOnClickListener(this);

		numLimitLayout = findViewById(R.id.lay_num_limit);
		numLimitLayout.setOnClickListener(this);

		singLevelLayout = findViewById(R.id.lay_sing_explevel);
		singLevelLayout.setOnClickListener(this);

		wealthLevelLayout = findViewById(R.id.lay_chat_wealthlevel);
		wealthLevelLayout.setOnClickListener(this);

		chatFreqLayout = findViewById(R.id.lay_chat_freq);
		chatFreqLayout.setOnClickListener(this);

		managersLayout = findViewById(R.id.lay_managers);
		managersLayout.setOnClickListener(this);
		uploadOnExit = false;
		// The limits are copied into fields so choices stay local until saveRoomSettings writes
		// them back to RoomManager.
		singLevelLimit = RoomManager.getInstance().singLevelLimit;
		wealthLevelLimit = RoomManager.getInstance().chatWealthLimit;
		chatFreqLimit = RoomManager.getInstance().chatFrequencyLimit;
		refreshSingLevel(singLevelLimit);
		refreshWealthLevel(wealthLevelLimit);
		refreshChatFreq(chatFreqLimit);

		// One listener serves all four ids; onDetachedFromWindow unregisters the same four.
		MessageDispatcher.getInstance().register(80040, eventListener);
		MessageDispatcher.getInstance().register(60011, eventListener);
		MessageDispatcher.getInstance().register(60012, eventListener);
		MessageDispatcher.getInstance().register(60013, eventListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches this view's own handler hides the soft keyboard first.
		CommonUtil.hideKeyboard((Activity) getContext());
		return super.onTouchEvent(event);
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	private RoomModel room = null;

	@Override
	public final void enter() {
		super.enter();
		// The view parameter must carry a RoomModel; on null the page dismisses itself and room
		// stays null, so onDetachedFromWindow skips saving.
		room = (RoomModel) viewParam.data;
		DLOG.log();
		if (room == null) {
			dismiss();
			return;
		}
		nameText.setText(room.name);
		roomNumberText.setText(room.displayId + "");
		// With a limitNum of 200 the label reads the localized label text followed by "(200)".
		numLimitLabel.setText(RT.getString(R.string.room_setting_num_limit)
				.concat("(")
				.concat(String.valueOf(room.limitNum))
				.concat(")"));
		noticeText.setText(room.notice);
		descText.setText(room.desc);
		// Only the exact mode "concert" checks the toggle; any other value, null included, leaves
		// it unchecked, and saveRoomSettings maps unchecked to "ktv".
		modeToggle.setChecked("concert".equals(room.mode));

		String passwordMessage = "password:" + room.password;
		DLOG.log();
		// The toggle listener is already attached, so a state change here runs onCheckedChanged,
		// which clears the edit when hiding it or focuses it and shows the keyboard when revealing
		// it; setting the text afterwards puts the stored password back.
		passwordToggle.setChecked(!StringUtil.isEmpty(room.password));
		passwordEdit.setVisibility(StringUtil.isEmpty(room.password) ? View.GONE : View.VISIBLE);
		passwordEdit.setText(room.password);
		String imageMessage = "room.image:" + room.image;
		DLOG.log();

		showRoomImage(room.image);
		// A second display attempt runs after 5000 ms and reads the room field as it is at that
		// moment.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				showRoomImage(room.image);
			}
		}, 5000);
		// The count shown comes from RoomManager's list as it is now; the 80040 handler updates it
		// for this room's id.
		RoomController.instance.loadManagers(room.id, AreaCatalog.getInstance().defaultAreaCode);
		int count = RoomManager.getInstance().managers == null ? 0 : RoomManager.getInstance().managers.size();
		DLOG.log();
		managerCountText.setText(String.valueOf(count));
	}

	private void showRoomImage(String image) {
		ImageRequest request = new ImageRequest(image, 11, 1);
		ImageHelper.display(request, photoView);
	}

	@Override
	public final void resume() {
		super.resume();
		// A null managers list counts as 0.
		int count = RoomManager.getInstance().managers == null ? 0 : RoomManager.getInstance().managers.size();
		managerCountText.setText(String.valueOf(count));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((BaseActivity) getContext()).onBackPressed();
			break;
		case R.id.desc: {
			InputDialog.InputListener listener = new InputDialog.InputListener() {
				@Override
				public final void onInput(String input, Dialog dialog, int viewID) {
					dialog.dismiss();
					// Any input, empty included, replaces the description; the dialog allows up to
					// 30 characters.
					descText.setText(input);
				}
			};
			String title = RT.getString(R.string.room_setting_update_desc);
			int maxLength = 30;
			DialogHelper.showInputDialog(getContext(), title, maxLength, descText.getText().toString(), "", 1, listener);
			break;
		}
		case R.id.lay_name: {
			InputDialog.InputListener listener = new InputDialog.InputListener() {
				@Override
				public final void onInput(String input, Dialog dialog, int viewID) {
					dialog.dismiss();
					// Empty input is ignored, so the name can be changed but not cleared; up to 24
					// characters.
					if (StringUtil.isNotEmpty(input)) {
						nameText.setText(input);
					}
				}
			};
			String title = RT.getString(R.string.room_setting_update_name);
			int maxLength = 24;
			DialogHelper.showInputDialog(getContext(), title, maxLength, nameText.getText().toString(), "", 1, listener);
			break;
		}
		case R.id.lay_image:
			PickLocalImageDialog d = new PickLocalImageDialog((Activity) getContext());
			// onDialogResult treats data[0] as the picked file's path.
			d.setRequestCode(8);
			d.show();
			break;
		case R.id.lay_num_limit:
			// ExpandLimitView's enter casts this parameter to RoomModel.
			Navigator.openActivityWithParam(getContext(), ExpandLimitView.class, room);
			break;
		case R.id.notice: {
			InputDialog.InputListener listener = new InputDialog.InputListener() {
				@Override
				public final void onInput(String input, Dialog dialog, int viewID) {
					dialog.dismiss();
					// Like the description, the notice accepts empty input; up to 2000 characters.
					noticeText.setText(input);
				}
			};
			String title = RT.getString(R.string.room_setting_update_anno);
			int maxLength = 2000;
			DialogHelper.showInputDialog(getContext(), title, maxLength, noticeText.getText().toString(), "", 1, listener);
			break;
		}
		case R.id.password:

			break;
		case R.id.lay_sing_explevel:
			RoomLimitSelectDialog singLevelDialog = new RoomLimitSelectDialog(getContext());
			List<RoomLimitModel> singLimits = RoomManager.getInstance().roomLimits;
			for (RoomLimitModel limit : singLimits) {
				// The flag is written into RoomManager's shared list itself. Only entries whose
				// num equals the held value are marked, for example only num 10 when
				// singLevelLimit is 10. With no match nothing is marked.
				limit.selected = limit.num == singLevelLimit;
			}
			singLevelDialog.showLimits("sing", singLimits);

			singLevelDialog.show();
			break;
		case R.id.lay_chat_wealthlevel:
			RoomLimitSelectDialog wealthLevelDialog = new RoomLimitSelectDialog(getContext());
			// The wealth dialog uses RoomManager's limitsCache with tag "chat", unlike the sing
			// dialog's roomLimits.
			List<RoomLimitModel> wealthLimits = RoomManager.getInstance().limitsCache;
			for (RoomLimitModel limit : wealthLimits) {
				limit.selected = limit.num == wealthLevelLimit;
			}
			wealthLevelDialog.showLimits("chat", wealthLimits);

			wealthLevelDialog.show();
			break;
		case R.id.lay_chat_freq:
			RoomLimitSelectDialog chatFreqDialog = new RoomLimitSelectDialog(getContext());
			// The frequency dialog uses limitsBuffer with tag "ch_freq".
			List<RoomLimitModel> freqLimits = RoomManager.getInstance().limitsBuffer;
			for (RoomLimitModel limit : freqLimits) {
				limit.selected = limit.num == chatFreqLimit;
			}
			chatFreqDialog.showLimits("ch_freq", RoomManager.getInstance().limitsBuffer);
			chatFreqDialog.show();
			break;
		case R.id.lay_managers:
			DLOG.log();
			Navigator.openActivityWithParam(getContext(), ManagerView.class, room.id);
			break;
		case R.id.rbtn:
			saveRoomSettings();
			break;
		default:
			// Taps on any other view routed here only hide the keyboard.
			CommonUtil.hideKeyboard((Activity) getContext());
			break;

		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs before children receive the touch; a tap outside the password edit hides its
		// keyboard, and the super call decides interception as usual.
		if (!CommonUtil.isTouchInView(ev, passwordEdit)) {
			CommonUtil.hideKeyboard(getContext(), passwordEdit);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void saveRoomSettings() {
		String name = nameText.getText().toString();
		String notice = noticeText.getText().toString();
		String desc = descText.getText().toString();
		// Limits are sent only when one differs from RoomManager's value, then copied to
		// RoomManager unconditionally so the next comparison starts from the saved values.
		boolean isLimitChanged = RoomManager.getInstance().singLevelLimit != singLevelLimit ||
				RoomManager.getInstance().chatWealthLimit != wealthLevelLimit ||
				RoomManager.getInstance().chatFrequencyLimit != chatFreqLimit;
		if (isLimitChanged)
			RoomSettingController.saveLimits(singLevelLimit, wealthLevelLimit, chatFreqLimit);
		RoomManager.getInstance().singLevelLimit = singLevelLimit;
		RoomManager.getInstance().chatWealthLimit = wealthLevelLimit;
		RoomManager.getInstance().chatFrequencyLimit = chatFreqLimit;
		DLOG.log();
		String password = passwordEdit.getText().toString();
		// A password of any length other than 4 becomes empty. Typing "12" on a room with password
		// "1234" therefore sends "" below, while on a room without a password it sends null.
		if (password.length() != 4) {
			password = "";
		}
		// An unchanged mode is sent as "", while an unchanged name, notice, description or
		// password is sent as null.
		String mode = modeToggle.isChecked() ? "concert" : "ktv";
		mode = mode.equals(room.mode) ? "" : mode;
		name = name.equals(room.name) ? null : name;
		notice = notice.equals(room.notice) ? null : notice;
		desc = desc.equals(room.desc) ? null : desc;

		// This writes "" back into room.password when it was null, so the comparison below never
		// sees null.
		room.password = room.password == null ? "" : room.password;
		password = password.equals(room.password) ? null : password;
		// uploadedUrl is set only by a finished upload; until then the image is passed as null.
		String image = StringUtil.isEmpty(uploadedUrl) ? null : uploadedUrl;
		// selectedLimit is static state on RoomSettingController, reset to 0 in
		// onDetachedFromWindow after this save.
		int limitNum = RoomSettingController.selectedLimit;

		// The call is made even when every argument marks its value as unchanged.
		RoomSettingController.instance.modifyRoom(mode, password, image, name, notice, desc, limitNum);
	}

	@Override
	public final void onDialogResult(Dialog from, String... data) {
		// data[0] is taken as the picked file's path; a file that does not exist is skipped
		// without any message.
		imagePath = data[0];
		File file = new File(data[0]);
		if (file.exists()) {
			try {
				byte[] fileBytes = AppHelper.readFileBytes(file);
				// Set before the upload starts so that a detach during the upload turns on
				// uploadOnExit.
				imageSelected = true;
				NetworkHelper2.getInstance().uploadPicture(fileBytes, uploadCallback);
				// The local file is previewed at 138 by 80 at once, before the upload answers.
				ImageLoader.getInstance().display(data[0], 138, 80, photoView);
			} catch (Exception e) {
				e.printStackTrace();
				DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
			}
		}
	}

	private ImageButton backButton;

	private Button saveButton;

	private ImageView photoView;

	private LoadingDialog loadingDialog;

	private String imagePath;

	/**
	 * Empty until an upload returns a URL; saveRoomSettings treats empty as no new image.
	 */
	private String uploadedUrl = "";

	/**
	 * True from the start of an upload until its callback reports success or failure.
	 */
	private boolean imageSelected = false;

	/**
	 * When true, a finished upload is applied directly to the room instead of updating this page.
	 */
	private boolean uploadOnExit = false;

	BaseCallback uploadCallback = new BaseCallback() {

		@Override
		public final void onStart() {
		}

		@Override
		public final void onError(int errcode, String errmsg, int errtype) {
			imageSelected = false;
			// An errcode of -1 returns before the loading dialog or any toast is handled.
			if (errcode == -1) {
				return;
			}
			AppHelper.dismissDialog(loadingDialog);
			if (uploadOnExit) {
				// After exit no toast is shown; lastMode is reset to "" instead.
				RoomSettingController.lastMode = "";
			} else {
				DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
			}
		}

		@Override
		public final void onJson(JSONObject json, int code) {
			AppHelper.dismissDialog(loadingDialog);
			imageSelected = false;
			if (json == null) {
				DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
			} else {
				String url = "";
				try {
					// A missing "url" key leaves url empty, which leads to the failure branch
					// below.
					url = json.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				uploadedUrl = url;
				if (StringUtil.isNotEmpty(url)) {
					if (uploadOnExit) {
						// The detach-time save already ran without an image URL, so the finished
						// upload sends the image on its own for AccountManager.myRoomId.
						RoomSettingController.instance.modifyImage(AccountManager.myRoomId, url, AreaCatalog.getInstance().defaultAreaCode);
					} else {
						ImageRequest request = new ImageRequest(url, 11, 2);
						String key = request.buildCacheKey();
						File file = new File(key);
						// The picked file is moved to the path that buildCacheKey gives for the
						// uploaded URL, then displayed through that same request.
						new File(imagePath).renameTo(file);
						ImageHelper.display(request, photoView);
					}
				} else if (!uploadOnExit) {
					DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
				}
			}
		};
	};

	private TextView roomNumberText;

	private TextView nameText;

	private TextView noticeText;

	private TextView descText;

	private TextView numLimitLabel;

	private ToggleButton modeToggle;

	private ToggleButton passwordToggle;

	private EditText passwordEdit;

	private TextView singLevelText;

	private TextView wealthLevelText;

	private TextView chatFreqText;

	private TextView managerCountText;

	private View nameLayout;

	private View imageLayout;

	private View numLimitLayout;

	private View singLevelLayout;

	private View wealthLevelLayout;

	private View chatFreqLayout;

	private View managersLayout;

	/**
	 * For all three limits a value of 0 or less is shown as no limit.
	 */
	private int singLevelLimit;

	private int wealthLevelLimit;

	private int chatFreqLimit;

	private MessageCallback eventListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			DLOG.log();
			switch (what) {
			case 80040:
				// Only counts for this room's id are shown; messages for other rooms are ignored.
				if (arg1 == room.id) {
					List<ManagerModel> managers = RoomManager.getInstance().managers;
					int count = managers == null ? 0 : managers.size();
					managerCountText.setText(String.valueOf(count));
				}
				break;
			case 60011:
				// arg1 carries the newly chosen limit, which stays local until saved.
				singLevelLimit = arg1;
				refreshSingLevel(singLevelLimit);
				break;
			case 60012:
				wealthLevelLimit = arg1;
				refreshWealthLevel(wealthLevelLimit);
				break;
			case 60013:
				chatFreqLimit = arg1;
				refreshChatFreq(chatFreqLimit);
				break;
			default:
				break;
			}
		}

	};

	private void refreshSingLevel(int level) {
		if (level > 0) {
			// For level 5 the template's "level" field is filled with "5".
			singLevelText.setText(StringUtil.format(RT.getString(R.string.room_setting_limit_than_exp_level), "level", String.valueOf(level)));
		} else {
			singLevelText.setText(RT.getString(R.string.room_setting_limit_no));
		}
	}

	private void refreshWealthLevel(int level) {
		if (level > 0) {
			wealthLevelText.setText(StringUtil.format(RT.getString(R.string.room_setting_limit_than_wealth_level), "level", String.valueOf(level)));
		} else {
			wealthLevelText.setText(RT.getString(R.string.room_setting_limit_no));
		}
	}

	private void refreshChatFreq(int freq) {
		if (freq > 0) {
			// A frequency of 3 shows "3" followed by the suffix string.
			chatFreqText.setText(freq + RT.getString(R.string.room_setting_limit_freq_ext));
		} else {
			chatFreqText.setText(RT.getString(R.string.room_setting_limit_no));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(80040, eventListener);
		MessageDispatcher.getInstance().unregister(60011, eventListener);
		MessageDispatcher.getInstance().unregister(60012, eventListener);
		MessageDispatcher.getInstance().unregister(60013, eventListener);

		// Marks a pending upload so its callback applies the URL itself.
		if (imageSelected) {
			uploadOnExit = true;
		}
		// Every detach with a room saves, so leaving the page sends changes even without pressing save.
		if (room != null) {
			saveRoomSettings();
		}

		// Resetting comes after the save because saveRoomSettings reads selectedLimit.
		RoomSettingController.selectedLimit = 0;
		RoomSettingController.lastTag = "";

		super.onDetachedFromWindow();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.toggle_psw: {
			passwordEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);

			if (passwordEdit.getVisibility() == View.GONE) {
				// Because the edit is cleared, turning the password off and saving sends "" when
				// the room had a password.
				passwordEdit.setText("");
			} else {
				passwordEdit.requestFocus();
				CommonUtil.showKeyboard(getContext(), passwordEdit);
			}
			break;
		}

		default:
			break;
		}
	}
}
