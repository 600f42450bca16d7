/*
 * Shows the profile header for another user by reusing the shared header, hiding the follow line
 * and add-friend button and showing the title bar with a more icon. setUser fills the header from
 * a UserModel and then starts three asynchronous requests: the user's right info, the user's
 * online state and fresh follower counts. Their callbacks update userRight, the room status area
 * and the counts. A dispatcher subscription for right changes is registered in setUser and removed
 * when the view detaches; it patches userRight and refetches the counts. Taps on parts of the
 * header go to navigation, the more dialog or joining the user's room.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.logic.relation.RelationLogic;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.user.UserStateListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.data.model.user.UserStateModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.view.user.bean.UserRightInfo;
import com.quavatro.ui.view.user.dialog.UserHomeHeadMoreDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class OtherUserHomeHeadView extends UserHomeHeadBaseView implements View.OnClickListener {

	public OtherUserHomeHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null until setUser runs; click handlers and callbacks check for null before reading it.
	 */
	private UserModel user = null;
	/**
	 * Built only when the rights reply has a non-null body; until then right-change events leave
	 * it alone and the more dialog receives null.
	 */
	private UserRightInfo userRight = null;

	@Override
	protected final void initViews() {
		super.initViews();
		findViewById(R.id.line_follows).setVisibility(View.GONE);
		addFriendButton.setVisibility(View.GONE);

		titleBar.setVisibility(View.VISIBLE);
		editOrMoreButton.setImageResource(R.drawable.home_t_more);

		// Stays hidden until the online-state reply says the user is online; INVISIBLE keeps its
		// space in the layout.
		roomStatusContainer.setVisibility(View.INVISIBLE);
	}

	public final void setUser(UserModel user) {
		this.user = user;
		// The user must be non-null, because its fields are read at once.
		setUsername(user.nick_name, user.user_id);
		setPortrait(user.portrait, true);
		setFollowsCount(user.num_followings);
		setFansCount(user.num_followers);
		setGender(user.gender);
		setGenderAge(user.birthday);
		setUserIdAndVerify(String.valueOf(user.user_id), user.user_type, user.reason);
		updateVipState(false, user.viplevel);

		// The reply fills userRight, which the more dialog and later right-change events rely on.
		RelationLogic.getUserRight(user.id, userRightListener);
		// 50101: user right change event
		MessageDispatcher.getInstance().register(50101, rightChangeListener);

		// Only this one user's id is sent, encoded, so the first state in the reply is treated as
		// this user's.
		String ids = String.valueOf(user.id);
		DLOG.log();
		HttpClient2.getInstance().postLongconn(2005, null, StringUtil.encode(ids), userStateListener, 0, true);

		// The counts set above from the model show first, and relationsListener then replaces them
		// with the server's values.
		FollowLogic.getNumRelations(user.id, relationsListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in setUser so the listener does not stay registered for a
		// detached view.
		MessageDispatcher.getInstance().unregister(50101, rightChangeListener);
	}

	private MessageCallback rightChangeListener = new MessageCallback() {
		@Override
		public final void onMessage(int what, int arg1, int arg2, Object dataobj) {
			DLOG.log();

			// Every right-change event refetches the follower counts, even when userRight has not
			// loaded yet.
			if (user != null) FollowLogic.getNumRelations(user.id, relationsListener);

			if (userRight != null) {
				// arg1 selects the flag: 1 for blacklisted, 2 for noDisturb. dataobj is parsed as
				// text, so only a case-insensitive "true" sets the flag and any other text clears
				// it.
				switch (arg1) {
				case 1:
					userRight.blacklisted = Boolean.parseBoolean(dataobj.toString());
				break;

				case 2:
					userRight.noDisturb = Boolean.parseBoolean(dataobj.toString());
				break;

				default:
				break;
				}
			}
		}
	};

	private BaseCallback userStateListener = new BaseCallback() {
		@Override
		public void onStart() {}

		@Override
		public void onError(int errcode, String errmsg, int action) {
			DLOG.log();
			roomStatusContainer.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onJson(JSONObject data, int action) {
			DLOG.log();

			ArrayList<UserStateModel> states = new UserStateListParser().parseStates(data);
			// A null or empty parsed list hides the room status area.
			if (CommonUtil.isListEmpty(states)) {
				roomStatusContainer.setVisibility(View.INVISIBLE);
			} else {
				UserStateModel userState = states.get(0);
				roomStatusContainer.setVisibility(userState.online ? View.VISIBLE : View.INVISIBLE);
				// The state is stored as the tag so that onClick can read its room id and area
				// when this area is tapped.
				roomStatusContainer.setTag(userState);
				roomStatusIcon.setImageResource(userState.online ? R.drawable.home_livingroom : R.drawable.home_t_live);
				roomStatusText.setText(userState.online ? RT.getString(R.string.userhome_in) : "");
			}
		}
	};

	private BaseCallback userRightListener = new BaseCallback() {
		@Override
		public void onStart() {}

		@Override
		public void onError(int errcode, String errmsg, int action) {
			DLOG.log();
		}

		@Override
		public void onJson(JSONObject data, int action) {
			DLOG.log();
			if (data != null) {
				userRight = new UserRightInfo();
				if (user != null) userRight.rightId = user.id;
				// optBoolean gives false for a missing key, so an absent field counts as not
				// blacklisted or not shielded.
				userRight.blacklisted = data.optBoolean("black");
				userRight.noDisturb = data.optBoolean("shield");
			}
		}
	};

	private BaseCallback relationsListener = new BaseCallback() {
		@Override
		public void onStart() {};

		@Override
		public void onError(int errcode, String errmsg, int action) {
			DLOG.log();
		}

		@Override
		public void onJson(JSONObject data, int action) {
			DLOG.log();
			if (data != null) {
				// optInt gives 0 for a missing key, so a reply without counts sets both counts to
				// 0.
				setFansCount(data.optInt("num_followers"));
				setFollowsCount(data.optInt("num_followings"));
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((BaseActivity) getContext()).onBackPressed();
		break;
		case R.id.user_portrait:
			if (user != null) Navigator.openUserDialog((BaseActivity) getContext(), user);
		break;
		case R.id.img_edit_or_more:
			// A user who is not logged in stops here, before the dialog is built.
			if (!AccountManager.getInstance().requireLogin(getContext())) return;
			final UserHomeHeadMoreDialog userMoreDialog = new UserHomeHeadMoreDialog(getContext(), userRight);
			userMoreDialog.show();
		break;
		case R.id.room_status_container:
			UserStateModel userState = (UserStateModel) v.getTag();
			// Only an online state joins a room, passing display id 0 and an empty name because
			// the state carries only the room id and area.
			if (userState != null && userState.online) {
				String msg = "room_status_container:userState:online:" + userState.online + "room_id:" + userState.room_id + "userState.area:" + userState.area;
				DLOG.log();
				Navigator.joinRoom(getContext(), userState.room_id, 0, "", userState.area);
			}
		break;
		case R.id.btn_fans:
			// Tapping fans or follows hides its notice dot before it opens the panel.
			fansNotiView.setVisibility(View.GONE);
			if (user != null) Navigator.openUserPanel((BaseActivity) getContext(), "type_fans", user.id);
		break;
		case R.id.btn_follows:
			followsNotiView.setVisibility(View.GONE);
			if (user != null) Navigator.openUserPanel((BaseActivity) getContext(), "type_follows", user.id);
		break;

		case R.id.other_vip:
			Navigator.openVipPanel((BaseActivity) getContext());
		break;
		default:
		break;
		}
	}

}
