/*
 * Hosts a swipe-back screen that shows LoginBackgroundView and keeps passing control to
 * LoginActivity. onCreate builds the view stack in the container layout. Each onResume and each
 * new intent then start LoginActivity with the current extras and FLAG_ACTIVITY_REORDER_TO_FRONT,
 * so an existing LoginActivity is brought forward instead of being stacked again. The static
 * instance is set on create, resume and new intent, and cleared in onDestroy.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.SwipeLayout;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.LoginBackgroundView;

/**
 * The Class LoginBgActivity.
 */
public class LoginBgActivity extends DMSwipeBackActivity implements SwipeLayout.SwipeLayoutScrollListener {

	private ViewStackManager navController;

	/**
	 * Static handle to the live screen; null before the first onCreate and after onDestroy.
	 */
	public static LoginBgActivity instance;

	@Override
	public final ViewStackManager getNavigator() {
		return navController;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		navController = new ViewStackManager(this);
		navController.setContainer(container);
		// The stack manager must have its container before navigate is called, because the first
		// view is placed into it.
		super.navigate(LoginBackgroundView.class, null);

		instance = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		DLOG.a();
		super.onResume();

		Intent newIntent = new Intent();
		String extrasLog = "extras:" + this.getIntent().getExtras();
		DLOG.a();
		newIntent.putExtras(this.getIntent().getExtras());

		newIntent.setAction("com.garvolio.login");
		newIntent.setClass(this, LoginActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		this.startActivity(newIntent);

		instance = this;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		DLOG.a();
		super.onNewIntent(intent);
		if (intent != null) {
			String extrasLog = "extras:" + intent.getExtras();
			DLOG.a();
			intent.putExtras(intent.getExtras());

			intent.setAction("com.garvolio.login");
			// The incoming intent is reused and retargeted to LoginActivity, so its extras travel
			// along unchanged.
			intent.setClass(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
			instance = this;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		DLOG.a();
		// Notifies listeners of message 2079 with zero arguments before the static reference is
		// dropped.
		MessageDispatcher.getInstance().post(2079, 0, 0, null);
		instance = null;
		super.onDestroy();
	}

	@Override
	public final void onScroll(int x, int y) {
		DLOG.a();
		// Moves the inherited swipe layout to the reported offset so it tracks the scroll
		// position.
		swipeLayout.scrollTo(x, y);
		
	}
}
