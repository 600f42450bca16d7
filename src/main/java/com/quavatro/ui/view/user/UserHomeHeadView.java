/*
 * Shows the signed-in user's own home header (name, portrait, follower and following counts, VIP
 * level and an open-room entry) and handles taps on each part. Data comes in through setData and
 * through dispatcher callbacks that registerListeners adds; unregisterListeners must later remove
 * the same six id and callback pairs. Relation-count replies go to numRelationsListener, which
 * updates the shown counts and writes them into the cached user. The last follower count is kept
 * in PreferenceStore together with the user id, so a rise since the last stored value shows the
 * new-fans dot only for the same account. A cropped portrait is shown locally as a circle at once
 * and then uploaded.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ui.view.user.upload.ImageUploadListener;

import java.io.File;

import org.json.JSONObject;

public class UserHomeHeadView extends UserHomeHeadBaseView {

	/**
	 * Created in initViews and shared by every upload; portraitCropListener sets its file path
	 * before each upload starts.
	 */
	private ImageUploadListener uploadListener;
	/**
	 * Taken from userModel.id in setData and used by the fans and follow refresh callbacks; it
	 * stays 0 until setData runs.
	 */
	private int userId = 0;

	public UserHomeHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();

		this.uploadListener = new ImageUploadListener(this.getContext());
		this.findViewById(R.id.line_follows).setVisibility(View.VISIBLE);
		addFriendButton.setVisibility(View.VISIBLE);
		roomStatusIcon.setVisibility(View.VISIBLE);
		editOrMoreButton.setImageResource(R.drawable.home_edit);
		this.roomStatusContainer.setVisibility(View.VISIBLE);
	}

	public void registerListeners() {
		// Message 1006 reloads the whole header from the cached user, and 50090 carries a room id
		// in arg1.
		MessageDispatcher.getInstance().register(1011, portraitUpdateListener);
		MessageDispatcher.getInstance().register(1006, userInfoListener);
		MessageDispatcher.getInstance().register(50090, roomExistsListener);
		MessageDispatcher.getInstance().register(50102, fansRefreshListener);
		MessageDispatcher.getInstance().register(50101, followRefreshListener);
		MessageDispatcher.getInstance().register(2070, portraitCropListener);
	}

	public void unregisterListeners() {
		MessageDispatcher.getInstance().unregister(1011, portraitUpdateListener);
		MessageDispatcher.getInstance().unregister(1006, userInfoListener);
		MessageDispatcher.getInstance().unregister(50090, roomExistsListener);
		MessageDispatcher.getInstance().unregister(50102, fansRefreshListener);
		MessageDispatcher.getInstance().unregister(50101, followRefreshListener);
		MessageDispatcher.getInstance().unregister(2070, portraitCropListener);
	}

	/**
	 * @param fansCount
	 * @param saveNum   : 是否需要保存到本地内存
	 */
	protected void setFansNum(int fansCount, boolean saveNum) {
		// The count is displayed first. The rest of the method only decides the new-fans dot and
		// what gets stored.
		super.setFansCount(fansCount);

		// A zero count hides the dot. When saveNum is false, as from setData and resetCounts,
		// nothing is stored.
		if (fansCount == 0) {
			fansNotiView.setVisibility(View.GONE);
			if (saveNum) {
				saveLastFansNum(fansCount);
			}
		} else {
			// Both values are read before saveLastFansNum overwrites them. -1 means nothing has
			// been stored yet.
			int lastFanNum = PreferenceStore.getInstance().getInt("last_fans_num", -1);
			int userId = PreferenceStore.getInstance().getInt("last_fans_num_userid", -1);

			// A nonzero count is stored whatever saveNum says, so it becomes the baseline for the
			// next comparison.
			saveLastFansNum(fansCount);

			String uid = AccountManager.getInstance().currentUserId();
			String str = "setFansnum:num:" + fansCount + "lastFansNum:" + lastFanNum + "lastUserId:" + userId + "uid:" + AccountManager.getInstance().currentUserId();
			DLOG.log();
			// Without a stored baseline or a signed-in user, the dot keeps its current state.
			if (-1 == lastFanNum || -1 == userId || TextUtils.isEmpty(uid)) {
				return;
			}

			// Example: stored 10, new 12, stored user id 55, current id "55": the dot is shown. If
			// the new count is 10 or less, or the stored id belongs to another account, the dot is
			// left as it was.
			if (fansCount != lastFanNum && fansCount > lastFanNum) {
				int myId = AppHelper.parseIntSafe(uid);
				if (userId != myId) { // 切换账号登陆不通知点
					return;
				}

				fansNotiView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The user id is written only when someone is signed in. Otherwise the new count stays paired
	 * with whatever id was stored before.
	 */
	private static void saveLastFansNum(int fansCount) {
		PreferenceStore.getInstance().putInt("last_fans_num", fansCount);
		PreferenceStore.getInstance().commit();

		String uid = AccountManager.getInstance().currentUserId();
		if (!TextUtils.isEmpty(uid)) {
			PreferenceStore.getInstance().putInt("last_fans_num_userid", AppHelper.parseIntSafe(uid));
			PreferenceStore.getInstance().commit();
		}
	}

	/**
	 * Only the signed-out case sets texts here. For a signed-in user, name and details come from
	 * setData. INVISIBLE keeps the title bar's space, while the GONE rows collapse.
	 */
	public void setLoggedIn(boolean login) {
		if (!login) {
			usernameView.setText(RT.getString(R.string.userhome_please_login));
			userTypeView.setVisibility(View.GONE);

			this.setPortrait("", true);
		}
		titleBar.setVisibility(login ? View.VISIBLE : View.INVISIBLE);
		genderContainer.setVisibility(login ? View.VISIBLE : View.GONE);
		useridView.setVisibility(login ? View.VISIBLE : View.GONE);
		vipView.setVisibility(login ? View.VISIBLE : View.GONE);
	}

	// 开房状态刷新
	private void updateRoomStatus(int roomId) {
		// roomId 0 means no room. Only the label depends on it; both branches use the same icon.
		if (roomId == 0) { // 没有开房间
			roomStatusText.setText(RT.getString(R.string.userhome_openroom));
			roomStatusIcon.setImageResource(R.drawable.home_t_live);
		} else {// 有开房间
			roomStatusText.setText(RT.getString(R.string.userhome_myroom));
			roomStatusIcon.setImageResource(R.drawable.home_t_live);
		}
	}

	public void requestNumRelations(int uid) {
		DLOG.log();
		// Skipped for uid 0 or when signed out. The reply arrives in numRelationsListener.
		if (0 != uid && AccountManager.getInstance().isLoggedIn()) {
			FollowLogic.getNumRelations(uid, numRelationsListener);
		}
	}

	/**
	 * userModel is dereferenced at once, so it must not be null.
	 */
	public void setData(UserModel userModel, boolean fans) {
		DLOG.log();
		userId = userModel.id;
		this.setUsername(userModel.nick_name, userModel.user_id);
		this.setPortrait(userModel.portrait, true);
		// With fans false the counts on screen are left unchanged. With true they are shown but
		// not stored as the new-fans baseline.
		if (fans) {
			this.setFollowsCount(userModel.num_followings);

			this.setFansNum(userModel.num_followers, false);
		}

		this.setGender(userModel.gender);
		this.setGenderAge(userModel.birthday);
		this.setUserIdAndVerify(String.valueOf(userModel.user_id), userModel.user_type, userModel.reason);
		// Counts are requested for the signed-in user's id, not for userModel, and the reply
		// overwrites the counts set just above.
		if (AccountManager.getInstance().isLoggedIn()) {
			FollowLogic.getNumRelations(AppHelper.parseIntSafe(AccountManager.getInstance().currentUserId()), numRelationsListener);
		}

		this.updateVipState(true, userModel.viplevel);

		if (AccountManager.getInstance().isLoggedIn()) {
			// The user's own room id, as in the room_status_container click handler.
			updateRoomStatus(AccountManager.getInstance().myRoomId);
		} else {
			// Signed out, the entry always offers to open a room.
			roomStatusText.setText(RT.getString(R.string.userhome_openroom));
			roomStatusIcon.setImageResource(R.drawable.home_t_live);
		}
	}

	public void setNewFollowHintVisible(boolean toBoolean) {
		// true hides the back button and false shows it.
		backButton.setVisibility(toBoolean ? View.GONE : View.VISIBLE);
	}

	public void resetCounts() {
		// Both counts go to zero without touching the stored baseline.
		this.setFollowsCount(0);
		this.setFansNum(0, false);
	}

	// -- UserHomeHeadBaseView
	@Override
	public void onClick(View v) {
		// Several cases cast the context to BaseActivity, so the view must be hosted by one.
		switch (v.getId()) {
			case R.id.back: // 返回上一个界面
			{
				((BaseActivity) this.getContext()).onBackPressed();
			}
			break;

			case R.id.user_portrait: // 弹出头像获取界面
			{
				String log = "ServerUrlConfig.ImageUploadUrl:" + ServerUrlConfig.ImageUploadUrl;
				DLOG.log();
				// Each guarded action runs only when requireLogin returns true.
				if (AccountManager.getInstance().requireLogin(this.getContext())) {
					new UserPortraitGetDialog(this.getContext()).show();
				}
			}
			break;

			case R.id.img_edit_or_more:// 编辑用户信息
			{
				// With no cached user the tap does nothing.
				if (AccountManager.getInstance().getCachedUser() == null) {
					return;
				}
				Navigator.openUserInfoEdit((BaseActivity) this.getContext());
			}
			break;

			case R.id.room_status_container: // 开房
			{
				if (AccountManager.getInstance().requireLogin(this.getContext())) {
					// A myRoomId of 0 opens room creation. Otherwise the app joins that room
					// id with the default area code.
					if (AccountManager.getInstance().myRoomId == 0) {
						Navigator.openCreateRoom(this.getContext());
					} else {
						Navigator.joinRoom(this.getContext(), AccountManager.getInstance().myRoomId, 0, "", AreaCatalog.getInstance().defaultAreaCode);
					}
				}
			}
			break;

			case R.id.btn_fans: // 粉丝界面
			{
				if (AccountManager.getInstance().requireLogin(this.getContext())) {
					// Opening the fans list clears the new-fans dot.
					fansNotiView.setVisibility(View.GONE);
					String uid = AccountManager.getInstance().currentUserId();
					String log = "UserManager.ins().getUserID():" + uid + "UserManager.ins().getUser().Id():" + AccountManager.getInstance().currentUserId();
					DLOG.log();
					Navigator.openUserPanel((BaseActivity) this.getContext(), "type_fans", AppHelper.parseIntSafe(AccountManager.getInstance().currentUserId()));
				}
			}
			break;

			case R.id.btn_follows: // 关注界面
			{
				if (AccountManager.getInstance().requireLogin(this.getContext())) {
					followsNotiView.setVisibility(View.GONE);
					Navigator.openUserPanel((BaseActivity) this.getContext(), "type_follows", AppHelper.parseIntSafe(AccountManager.getInstance().currentUserId()));
				}
			}
			break;

			case R.id.btn_add_friend: // 添加好友
			{
				if (AccountManager.getInstance().requireLogin(this.getContext())) {
					Navigator.openSearchPanel((BaseActivity) this.getContext());
				}
			}
			break;

			case R.id.other_vip:// vip
			{
				// The VIP panel opens with no sign-in check.
				Navigator.openVipPanel((BaseActivity) this.getContext());
			}
			break;

			default:
				break;
		}
	}

	// -- UserHomeHeadBaseView

	// -- Inner Class

	// 头像裁剪完成，提交服务端保存
	private MessageCallback portraitCropListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int arg1, int arg2, Object dataObj) {
			// Crop results are ignored when signed out, and also while UserInfoEditView.isActive
			// is set.
			if (!AccountManager.getInstance().isLoggedIn()) {
				DLOG.log();
				return;
			}

			if (UserInfoEditView.isActive) {
				DLOG.log();
				return;
			}

			// dataObj must be the String path of the saved crop.
			String portraitSavePath = (String) dataObj;
			DLOG.log();

			// 提交上传裁剪过的头像图片
			File portraitFile = new File(portraitSavePath);
			// A missing file only shows a toast, and nothing is uploaded.
			if (!portraitFile.exists()) {
				DelayedToast.showToastDelayed(RT.getString(R.string.userhome_pic_noexsists));
			} else {
				// The circular preview appears before the upload finishes.
				Bitmap bitmap = BitmapUtils.decodeFilePath(portraitSavePath);

				bitmap = BitmapUtils.toCircle(bitmap);

				portraitView.setImageBitmap(bitmap);

				// 上传图片
				try {
					// A read or upload-start failure lands in the catch block, which restores the
					// cached portrait and shows a failure toast.
					byte[] imagebytes = AppHelper.readFileBytes(portraitFile);
					uploadListener.setFilePath(portraitSavePath);
					NetworkHelper2.getInstance().uploadPicture(imagebytes, uploadListener);
				} catch (Exception e) {
					e.printStackTrace();
					if (AccountManager.getInstance().getCachedUser() != null) {
						UserHomeHeadView.this.setPortrait(AccountManager.getInstance().getCachedUser().portrait, false);
					}
					DelayedToast.showToastDelayed(RT.getString(R.string.userhome_update_portrait_failed));
				}
			}
		}

	};

	// 刷新粉丝界面的监听
	private MessageCallback fansRefreshListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int arg1, int arg2, Object dataObj) {
			DLOG.log();
			// Only arg1 0 triggers a refresh. The request uses the userId from setData, so it is 0
			// before setData runs.
			if (arg1 == 0 && AccountManager.getInstance().isLoggedIn()) { // 刷新数据
				FollowLogic.getNumRelations(userId, numRelationsListener);
			}
		}

	};

	// 刷新关注界面的监听
	private MessageCallback followRefreshListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int arg1, int arg2, Object dataObj) {
			DLOG.log();
			if (AccountManager.getInstance().isLoggedIn()) {
				FollowLogic.getNumRelations(userId, numRelationsListener);
			}
		}

	};

	//房间状态控制显示
	private MessageCallback roomExistsListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int roomId, int userId, Object dataObj) {
			DLOG.log();
			// roomId is arg1 of message 50090; 0 switches the label to opening a room.
			updateRoomStatus(roomId);
		}

	};

	// 更新用户信息监听
	private MessageCallback userInfoListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int arg1, int arg2, Object dataObj) {
			DLOG.log();
			// setData dereferences the model, so this relies on a cached user being present.
			UserHomeHeadView.this.setData(AccountManager.getInstance().getCachedUser(), true);
		}

	};

	// 更新用户头像监听
	private MessageCallback portraitUpdateListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int errorCode, int arg2, Object dataObj) {
			DLOG.log();
			// A success code with no cached user still falls through to the failure toast.
			if (0 == errorCode && AccountManager.getInstance().getCachedUser() != null) {
				UserHomeHeadView.this.setPortrait(AccountManager.getInstance().getCachedUser().portrait, false);
			} else {
				DelayedToast.showToastDelayed(RT.getString(R.string.userhome_update_portrait_failed));
			}
		}

	};

	// 粉丝数、关注数监听
	private BaseCallback numRelationsListener = new BaseCallback() {

		@Override
		public void onStart() {
		}

		@Override
		public void onError(int errcode, String errmsg, int stamp) {
			// Errors are only logged, and the counts keep their previous values.
			DLOG.log();
		}

		@Override
		public void onJson(JSONObject json, int stamp) {
			DLOG.log();
			if (json != null) {
				// Passing true stores the follower count as the new-fans baseline. optInt turns a
				// missing key into 0.
				UserHomeHeadView.this.setFansNum(json.optInt("num_followers"), true);
				UserHomeHeadView.this.setFollowsCount(json.optInt("num_followings"));
				String countLog = "user.fansNum:" + json.optInt("num_followers") + "user.followingsNum:" + json.optInt("num_followings");
				DLOG.log();

				// The counts are copied into the cached user and saved, so later setData calls
				// show them.
				if (AccountManager.getInstance().getCachedUser() != null) {
					AccountManager.getInstance().getCachedUser().num_followers = json.optInt("num_followers");
					AccountManager.getInstance().getCachedUser().num_followings = json.optInt("num_followings");
					AccountManager.getInstance().saveUser();
				}
			}
		}
	};

	// -- Inner Class

}
