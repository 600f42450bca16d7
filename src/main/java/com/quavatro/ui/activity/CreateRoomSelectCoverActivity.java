/*
 * Shows the room-cover picker only to a logged-in user. When AccountManager.requireLogin reports
 * false, the activity finishes at once. Otherwise it sets up a ViewStackManager on the container
 * layout and pushes CreateRoomSelectCoverView with a ViewParam whose data is the integer 1.
 */
package com.quavatro.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.room.CreateRoomSelectCoverView;

/**
 * 创建房间选择封面
 * 
 */
public class CreateRoomSelectCoverActivity extends BaseActivity {

	/**
	 * Stays null when the login check fails, so getNavigator returns null in that case.
	 */
	private ViewStackManager navController;

	@Override
	public final ViewStackManager getNavigator() {
		return navController;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!AccountManager.getInstance().requireLogin(this)) {

			finish();

		} else {

			setContentView(R.layout.container);

			ViewGroup container = (ViewGroup) findViewById(R.id.container);

			navController = new ViewStackManager(this);
			navController.setContainer(container);

			Bundle bundle = getIntent().getExtras();

			DLOG.log();

			ViewParam vp = new ViewParam();
			vp.data = 1;
			super.navigate(CreateRoomSelectCoverView.class, vp);
		}
	}

	@Override
	public void finish() {
		super.finish();

		DLOG.log();
	}
}
