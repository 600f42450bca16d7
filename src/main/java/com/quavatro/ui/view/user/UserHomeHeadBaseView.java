/*
 * Provides the profile header that subclasses build on. It inflates user_home_head and sets itself
 * as click listener for the back, more, portrait, room status, VIP, fans, follows and add-friend
 * views, leaving onClick to the subclass. Its protected setters turn raw profile values into text
 * and icons: nickname, counts with a localized prefix, age from a birthday, gender icon and
 * background, verification text with the id, the portrait and the VIP badge. The view fields are
 * null until initViews runs, so the setters must be called after it.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public abstract class UserHomeHeadBaseView extends CustomBaseViewRelative implements View.OnClickListener {

	public UserHomeHeadBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected View titleBar;
	public ImageView backButton;
	public ImageView editOrMoreButton;
	protected ImageView portraitView;

	protected ImageView userTypeView;
	public View usernameAgeContainer;
	protected TextView usernameView;
	private ImageView genderIcon;
	protected View genderContainer;
	protected TextView genderAgeView;
	protected View roomStatusContainer;
	protected ImageView roomStatusIcon;
	protected TextView roomStatusText;
	protected View vipView;
	protected ImageView vipIconView;
	protected TextView useridView;

	protected RelativeLayout fansButton;
	private TextView fansCountView;
	protected ImageView fansNotiView;
	protected RelativeLayout followsButton;
	private TextView followsCountView;
	protected ImageView followsNotiView;
	protected Button addFriendButton;

	@Override
	protected final int getLayoutId() {
		return R.layout.user_home_head;
	}

	@Override
	protected void initViews() {
		titleBar = findViewById(R.id.title_bar);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		editOrMoreButton = (ImageView) findViewById(R.id.img_edit_or_more);
		editOrMoreButton.setOnClickListener(this);

		portraitView = (ImageView) findViewById(R.id.user_portrait);
		portraitView.setOnClickListener(this);

		userTypeView = (ImageView) findViewById(R.id.img_user_type);

		usernameAgeContainer = findViewById(R.id.username_age);
		usernameView = (TextView) findViewById(R.id.txt_username);

		genderIcon = (ImageView) findViewById(R.id.img_gender);
		genderContainer = findViewById(R.id.gender_container);
		genderAgeView = (TextView) findViewById(R.id.txt_gender_age);

		roomStatusContainer = findViewById(R.id.room_status_container);
		roomStatusContainer.setOnClickListener(this);
		roomStatusIcon = (ImageView) findViewById(R.id.img_room_status);
		roomStatusText = (TextView) findViewById(R.id.txt_room_status);

		vipView = findViewById(R.id.other_vip);
		vipView.setOnClickListener(this);
		vipIconView = (ImageView) findViewById(R.id.img_vip);

		useridView = (TextView) findViewById(R.id.txt_userid);

		fansButton = (RelativeLayout) findViewById(R.id.btn_fans);
		fansButton.setOnClickListener(this);
		fansCountView = (TextView) findViewById(R.id.txt_fans);
		fansNotiView = (ImageView) findViewById(R.id.img_fans_noti);

		followsButton = (RelativeLayout) findViewById(R.id.btn_follows);
		followsButton.setOnClickListener(this);
		followsCountView = (TextView) findViewById(R.id.txt_follows);
		followsNotiView = (ImageView) findViewById(R.id.img_follows_noti);

		addFriendButton = (Button) findViewById(R.id.btn_add_friend);
		addFriendButton.setOnClickListener(this);

		// Starts with "not self" and level 0, which hides the VIP area until a subclass reports a
		// level.
		updateVipState(false, 0);
	}

	// VIP level: 0 none, 1 vip, 2 higher vip
	protected final void updateVipState(boolean bSelf, int nVipLevel) {

		// Level 0 shows the empty badge only on the viewer's own header and hides it otherwise;
		// levels 1 and 2 show their badge; any other level leaves the VIP area unchanged.
		if (nVipLevel == 0) {
			if (bSelf) {
				vipView.setVisibility(View.VISIBLE);
				vipIconView.setImageResource(R.drawable.home_vip_no);
			} else {
				vipView.setVisibility(View.GONE);
			}
		} else if (nVipLevel == 1) {
			vipIconView.setImageResource(R.drawable.home_vip_open);
			vipView.setVisibility(View.VISIBLE);
		} else if (nVipLevel == 2) {
			vipIconView.setImageResource(R.drawable.home_vip_open2);
			vipView.setVisibility(View.VISIBLE);
		}
	}

	protected final void setUsername(String username, int userid) {
		usernameView.setText(AppHelper.getNickNameOrDefault(username, userid));
	}

	protected final void setFollowsCount(int num) {
		DLOG.log();
		// The localized prefix is joined directly to the number, so 42 appears right after the
		// prefix text.
		followsCountView.setText(RT.getString(R.string.userhome_followers_prefix) +  num);
	}

	protected final void setFansCount(int num) {
		DLOG.log();
		fansCountView.setText(RT.getString(R.string.userhome_fans_prefix) + num);
	}

	protected final void setGenderAge(String birthday) {
		int age = AppHelper.getAgeFromBirthday(birthday);
		// A negative age clears the text rather than showing a negative number; 0 and above appear
		// as they are, so 23 shows "23".
		if (age < 0) {
			genderAgeView.setText("");
		} else {
			genderAgeView.setText(String.valueOf(age));
		}
	}

	// gender: 0 female, 1 male
	protected final void setGender(int gender) {
		// Any gender value other than 0 or 1 leaves the icon and background unchanged.
		switch (gender) {
		case 0:
			genderIcon.setImageResource(R.drawable.global_s_female);
			genderContainer.setBackgroundResource(R.drawable.bg_red_roundcorner);
		break;
		case 1:
			genderIcon.setImageResource(R.drawable.global_s_male);
			genderContainer.setBackgroundResource(R.drawable.bg_blue_roundcorner);
		break;
		default:
		break;
		}
	}

	protected final void setUserIdAndVerify(String userid, int prove_type, String reason) {
		DLOG.log();
		AppHelper.setVipIcon(userTypeView, prove_type);
		String prove = "";
		String verified = RT.getString(R.string.userhome_verified);
		// A non-empty reason gives two lines, the localized verified label followed by the reason,
		// then the id; a null or empty reason gives just "ID:12345" for id 12345.
		if (TextUtils.isEmpty(reason) == false) {
			prove += verified;
			prove += (reason + "\n");
		}
		prove = prove + "ID:" + userid;
		useridView.setText(prove);
	}

	public final void setPortrait(String url, boolean isBigger) {
		DLOG.log();

		ImageRequest request = new ImageRequest(url, 1, 2, true);
		// Only the larger header gets the big default portrait as its default image.
		if (isBigger) request.setDefaultImageRes(R.drawable.default_head_lw);
		ImageHelper.display(request, portraitView);
	}

}
