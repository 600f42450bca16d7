/*
 * Shows a user's charm, wealth and activity levels, each row holding a padded level number, a
 * progress bar and a to-next-level text. bindUser decides whether the page belongs to the viewer,
 * which adds an arrow to the tip and lets a tap open the level details. It then requests the
 * levels with request id 2002 and the user's id. levelListener parses the reply with
 * UserLevelParser and fills all three rows; until then every row shows level 0.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.user.UserLevelParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.UserLevelModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.LevelProgressBar;

// 用户 等级 数据信息
public class UserHomeLevelView extends CustomBaseViewLinear implements View.OnClickListener {

	private TextView levelTipView;

	private LevelProgressBar charmProgressBar;
	private TextView charmLevelText;
	private TextView charmUpgradeText;

	private LevelProgressBar wealthProgressBar;
	private TextView wealthLevelText;
	private TextView wealthUpgradeText;

	private LevelProgressBar activeProgressBar;
	private TextView activeLevelText;
	private TextView activeUpgradeText;

	// 是否是自己的主页
	private boolean isSelf = false;
	/**
	 * The last parsed reply, handed to openUserLevel on tap. It is null until a reply arrives, and
	 * a null reply resets it to null.
	 */
	private UserLevelModel userLevel = null;

	public UserHomeLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_home_level;
	}

	@Override
	protected void initViews() {
		levelTipView = (TextView) this.findViewById(R.id.txt_level_tip);
		levelTipView.setOnClickListener(this);

		charmProgressBar = (LevelProgressBar) this.findViewById(R.id.progress_charm_level);
		charmProgressBar.setProgressBackground(R.drawable.bg_wealthlevel_progressbar);
		charmProgressBar.initProgress();
		charmLevelText = (TextView) this.findViewById(R.id.txt_charm_level);
		charmUpgradeText = (TextView) this.findViewById(R.id.txt_upgrade_charm_left);
		// Rows start at level 0, ratio 0 and distance "0" so they are filled before any reply.
		this.setCharmLevel(0, 0, "0");

		wealthProgressBar = (LevelProgressBar) this.findViewById(R.id.progress_wealth_level);
		wealthProgressBar.setProgressBackground(R.drawable.bg_singlevel_progressbar);
		wealthProgressBar.initProgress();
		wealthLevelText = (TextView) this.findViewById(R.id.txt_wealth_level);
		wealthUpgradeText = (TextView) this.findViewById(R.id.txt_upgrade_wealth_left);
		this.setWealthLevel(0, 0, "0");

		activeProgressBar = (LevelProgressBar) this.findViewById(R.id.progress_active_level);
		activeProgressBar.setProgressBackground(R.drawable.bg_activelevel_progressbar);
		activeProgressBar.initProgress();
		activeLevelText = (TextView) this.findViewById(R.id.txt_active_level);
		activeUpgradeText = (TextView) this.findViewById(R.id.txt_upgrade_active_left);
		this.setActiveLevel(0, 0, "0");
	}

	public void bindUser(UserModel userModel) {
		// The page is the viewer's own when the signed-in id string equals the model id as text,
		// for example "123" and 123.
		isSelf = AccountManager.getInstance().currentUserId().equals(String.valueOf(userModel.id)) ? true : false;
		if (isSelf) {
			levelTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.global_arrow, 0);
		} else {
			levelTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		String uid = String.valueOf(userModel.id);
		ParsedCallback<UserLevelModel> levelListener = this.levelListener;
		Params params = new Params();
		params.put("id", uid);
		String log = "getUserRank:param:" + params.toUrlString();
		DLOG.log();
		// The query carries only the user id. The reply is handled by levelListener.
		HttpClient2.getInstance().get(2002, params.toUrlString(), levelListener);
	}

	private void setCharmLevel(int level, int ratio, String distance) {
		charmLevelText.setText(AppHelper.padTwoDigits(level));
		charmProgressBar.resetProgress();
		charmProgressBar.setProgressRatio(ratio);
		charmUpgradeText.setText(RT.getString(R.string.userhome_level_exp_to_levelup, distance));
	}

	private void setWealthLevel(int level, int ratio, String distance) {
		wealthLevelText.setText(AppHelper.padTwoDigits(level));
		wealthProgressBar.resetProgress();
		wealthProgressBar.setProgressRatio(ratio);
		wealthUpgradeText.setText(RT.getString(R.string.userhome_level_wealth_to_levelup, distance));
	}

	private void setActiveLevel(int level, int ratio, String distance) {
		activeLevelText.setText(AppHelper.padTwoDigits(level));
		activeProgressBar.resetProgress();
		activeProgressBar.setProgressRatio(ratio);
		activeUpgradeText.setText(RT.getString(R.string.userhome_level_active_to_levelup, distance));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_level_tip: // 查看等级
			{
				// Taps on another user's page do nothing.
				if (isSelf) {
					Navigator.openUserLevel((BaseActivity) this.getContext(), userLevel);
				}
			}
			break;
		}
	}

	//-- Inner Class

	private ParsedCallback<UserLevelModel> levelListener = new ParsedCallback<UserLevelModel>(new UserLevelParser()) {

		@Override
		public void onSuccess(UserLevelModel lm, int code) {
			DLOG.log();
			// Stored before the null check, so a null reply also clears the earlier model.
			userLevel = lm;

			if (null == lm) {
				return;
			}

			// The exp part drives the charm row. Each of exp, wealth and active must be non-null.
			UserHomeLevelView.this.setCharmLevel(lm.exp.level, lm.exp.ratio, lm.exp.distance);
			UserHomeLevelView.this.setWealthLevel(lm.wealth.level, lm.wealth.ratio, lm.wealth.distance);
			UserHomeLevelView.this.setActiveLevel(lm.active.level, lm.active.ratio, lm.active.distance);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onError(int errCode, String errMsg, int stamp) {
			// Errors are only logged; the rows keep their last values.
			DLOG.log();
		}

	};

	//-- Inner Class

}
