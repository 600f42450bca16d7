/*
 * Shows the cached user profile from AccountManager and lets each row open an editor: input
 * dialogs for nickname, district and signature, a gender dialog, a date picker for the birthday
 * and a portrait picker. The editors' listeners compare new values against userModel and send
 * updates through UserInfoLogic; the page itself only redraws from the cached user when message
 * 1006 arrives. A locally chosen portrait arrives as message 2070 and is previewed and uploaded,
 * and message 1011 either reloads the cached portrait or shows a failure toast. The three
 * registrations made in onInit are undone on detach.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.PvLogger;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ui.view.user.dialog.ChangeGenderDialog;
import com.quavatro.ui.view.user.upload.ImageUploadListener;

import java.io.File;

/**
 * 用户资料编辑页
 * 
 */
public class UserInfoEditView extends NavPage implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleText;// 头部标题

	private View portraitEditView;
	private View nicknameEditView, genderEditView, constellationEditView,
			locationEditView, signEditView;

	private ImageView portraitImage;
	private TextView userIdText;
	private TextView nicknameText, genderText, constellationText, locationText,
			signText;
	private ImageUploadListener portraitUploader;

	public UserInfoEditView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		inflateLayout(R.layout.user_info_edit);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(RT.getString(R.string.userhome_edit_info));

		portraitEditView = findViewById(R.id.portrait_edit);
		portraitEditView.setOnClickListener(this);
		portraitImage = (ImageView) findViewById(R.id.user_portrait);

		nicknameEditView = findViewById(R.id.nickname_edit);
		nicknameEditView.setOnClickListener(this);
		nicknameText = (TextView) findViewById(R.id.txt_nickname);

		userIdText = (TextView) findViewById(R.id.txt_userid);

		genderEditView = findViewById(R.id.gender_edit);
		genderEditView.setOnClickListener(this);
		genderText = (TextView) findViewById(R.id.txt_gender);

		constellationEditView = findViewById(R.id.constellation_edit);
		constellationEditView.setOnClickListener(this);
		constellationText = (TextView) findViewById(R.id.txt_constellation);

		locationEditView = findViewById(R.id.location_edit);
		locationEditView.setOnClickListener(this);
		locationText = (TextView) findViewById(R.id.txt_location);

		signEditView = findViewById(R.id.sign_edit);
		signEditView.setOnClickListener(this);
		signText = (TextView) findViewById(R.id.txt_sign);

		portraitUploader = new ImageUploadListener(getContext());
		// isActive is static, so one flag is shared by every instance of this page; it turns false
		// on detach.
		isActive = true;
		// 用户信息更新完成
		MessageDispatcher.getInstance().register(1006, userInfoListener);
		// 本地选择头像完成
		MessageDispatcher.getInstance().register(2070, localPortraitListener);
		// 头像更新结果
		MessageDispatcher.getInstance().register(1011, portraitUpdateListener);

		// A null cached user leaves userModel null until message 1006 delivers one.
		showUserInfo(AccountManager.getInstance().getCachedUser());
	}

	private void showUserInfo(UserModel user) {
		// Returning here keeps both the old userModel and whatever the rows already show.
		if (user == null)
			return;

		// This is the model the edit listeners read when deciding whether a new value differs.
		userModel = user;

		int user_id = user.user_id;
		userIdText.setText(String.valueOf(user_id));

		String portrait = user.portrait;
		loadPortrait(portrait);

		String nickname = user.nick_name;
		nicknameText.setText(nickname);

		int gender = user.gender;
		// 1 and 0 select the two gender strings; any other value leaves genderText showing what it
		// had before.
		switch (gender) {
		case 1:
			genderText.setText(RT.getString(R.string.account_gender_male));
			break;
		case 0:
			genderText.setText(RT.getString(R.string.account_gender_female));
			break;
		default:
			break;
		}

		String birthday = user.birthday;
		// A null or empty birthday is shown as an empty string in constellationText.
		if (TextUtils.isEmpty(birthday)) {
			birthday = "";
		}
		constellationText.setText(birthday);

		String location = user.district;
		locationText.setText(location);

		String sign = user.description;
		signText.setText(sign);
	}

	private void loadPortrait(String portrait) {
		// The portrait string goes to ImageHelper as is, with default_head_m set as the request's
		// default image.
		ImageRequest request = new ImageRequest(portrait, 1, 2, true);
		request.setDefaultImageRes(R.drawable.default_head_m);
		ImageHelper.display(request, portraitImage);
	}

	private MessageCallback userInfoListener = new MessageCallback() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object dataObj) {
			DLOG.log();
			// The message arguments are ignored; the page always re-reads the cached user, and a
			// null one changes nothing.
			showUserInfo(AccountManager.getInstance().getCachedUser());
		}

	};

	private MessageCallback portraitUpdateListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object dataObj) {
			DLOG.log();
			// arg1 of 0 reloads the portrait from the cached user, replacing the local circular
			// preview; any other value leaves the preview and shows the failure toast.
			if (arg1 == 0) {
				String portrait = AccountManager.getInstance().getCachedUser().portrait;
				loadPortrait(portrait);
			} else {
				DelayedToast.showToastDelayed(RT
						.getString(R.string.userhome_update_portrait_fail));
			}
		}
	};

	private MessageCallback localPortraitListener = new MessageCallback() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object dataObj) {
			// dataObj must be a String path; the cast fails for any other type.
			String path = (String) dataObj;
			DLOG.log();
			File f = new File(path);
			if (!f.exists()) {
				DelayedToast.showToastDelayed(RT
						.getString(R.string.userhome_pic_noexsists));
			} else {
				// The circular preview is shown before uploading. A failed upload keeps the
				// preview, and the failure is only reported through the 1011 message; a read or
				// upload exception below restores the portrait and shows a toast.
				Bitmap bm = BitmapUtils.decodeFilePath(path);// 圆形裁剪
				Bitmap b = BitmapUtils.toCircle(bm);
				portraitImage.setImageBitmap(b);
				try {
					// The whole file is read into memory and given to uploadPicture, with
					// portraitUploader, which has just been given the same path, as its listener.
					byte[] picData = AppHelper.readFileBytes(f);
					portraitUploader.setFilePath(path);
					NetworkHelper2.getInstance().uploadPicture(picData,
							portraitUploader);
				} catch (Exception ex) {
					ex.printStackTrace();
					loadPortrait(AccountManager.getInstance().getCachedUser().portrait);
					DelayedToast.showToastDelayed(RT.getString(R.string.userhome_update_portrait_fail));
				}
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// These three ids match the registrations in onInit, so the dispatcher stops delivering to
		// this page once it is detached.
		MessageDispatcher.getInstance().unregister(1006, userInfoListener);
		MessageDispatcher.getInstance().unregister(2070, localPortraitListener);
		MessageDispatcher.getInstance().unregister(1011, portraitUpdateListener);
		isActive = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((BaseActivity) getContext()).onBackPressed();
			break;
		case R.id.portrait_edit:
			// Each edit row is ignored while userModel is null; the nickname, gender, birthday,
			// district and sign listeners dereference it.
			if (userModel != null)
				showPortraitDialog();
			break;
		case R.id.nickname_edit:
			if (userModel != null)
				showNicknameDialog();
			break;
		case R.id.gender_edit:
			if (userModel != null)
				showGenderDialog();
			break;
		case R.id.constellation_edit:
			if (userModel != null)
				showBirthdayDalog();
			break;
		case R.id.location_edit:
			if (userModel != null)
				showLocationDialog();
			break;
		case R.id.sign_edit:
			if (userModel != null)
				showSignDalog();
			break;
		default:
			break;
		}
	}

	// 修改头像
	private void showPortraitDialog() {
		UserPortraitGetDialog dialog = new UserPortraitGetDialog(getContext());
		dialog.show();
	}

	/**
	 * Package-private so the edit listeners can read the current values; null until showUserInfo
	 * receives a user.
	 */
	UserModel userModel = null;

	// 修改昵称
	private void showNicknameDialog() {
		// The dialog starts with the nickname as displayed, trimmed, and NicknameEditListener does
		// the width check and the update.
		DialogHelper.showInputDialog(getContext(),
				RT.getString(R.string.userhome_update_nickname), 20,
				nicknameText.getText().toString().trim(),
				RT.getString(R.string.userhome_input_maxcount_tip2),
				1, new NicknameEditListener(this));
	}

	// 修改性别
	private void showGenderDialog() {
		// The dialog's initial gender comes from the cached user, while GenderEditListener
		// compares against userModel.
		ChangeGenderDialog dialog = new ChangeGenderDialog(getContext(),
				AccountManager.getInstance().getCachedUser().gender);
		dialog.setTitle(RT.getString(R.string.userhome_update_gender));
		dialog.setOnGenderChangedListener(new GenderEditListener(this));
		dialog.show();
	}

	// 修改生日
	private void showBirthdayDalog() {
		PvLogger.getInstance().record("03MF", "");
		// The picker opens on userModel.birthday, which may be null or empty, and
		// BirthdayEditListener receives the chosen date.
		Navigator.openDatePicker((BaseActivity) getContext(),
				userModel.birthday, new BirthdayEditListener(this));
	}

	// 修改地址
	private void showLocationDialog() {
		// Prefilled with the district as displayed, trimmed; CityEditListener closes the dialog
		// once the value differs.
		DialogHelper.showInputDialog(getContext(),
				RT.getString(R.string.userhome_update_district), 20,
				locationText.getText().toString().trim(),
				RT.getString(R.string.userhome_input_maxcount_tip4),
				1, new CityEditListener(this));
	}

	// 修改签名
	private void showSignDalog() {
		// Prefilled with the trimmed signature text; SignEditListener handles comparison and
		// sending.
		DialogHelper.showInputDialog(getContext(),
				RT.getString(R.string.userhome_update_sign), 30, signText
						.getText().toString().trim(),
				RT.getString(R.string.userhome_input_maxcount_tip1),
				2, new SignEditListener(this));
	}

	public static boolean isActive = false;
}
