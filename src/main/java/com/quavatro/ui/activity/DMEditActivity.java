/*
 * Hosts profile editing in a ViewStackManager and pushes UserInfoEditView only when the launching
 * intent's action equals the user-info action string. Any other action leaves the container empty.
 */
package com.quavatro.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.ui.view.user.UserInfoEditView;

/**
 * 
 * 编辑
 * 
 */
public class DMEditActivity extends DMSwipeBackActivity {

	private ViewStackManager navController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.container);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);

		navController = new ViewStackManager(this);
		navController.setContainer(container);

		// getAction can return null; calling equals on the literal handles that case and simply
		// skips navigation.
		String action = getIntent().getAction();

		// 编辑用户信息
		if ("com.garvolio.userinfo".equals(action)) {
			navigate(UserInfoEditView.class, null);
		}

	}

	@Override
	public final ViewStackManager getNavigator() {
		return navController;
	}

}
