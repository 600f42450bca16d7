/*
 * Hosts the charge screen: onCreate pushes ChargeView with no parameter into a ViewStackManager
 * and subscribes to dispatcher topic 3022, and any message on that topic finishes the activity.
 * onDestroy removes the subscription. A back press is offered to the view stack before the default
 * handling.
 */
package com.quavatro.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.ui.view.charge.ChargeView;

/**
 * 
 * 充值
 * 
 */
public class DMChargeActivity extends DMSwipeBackActivity {

	private ViewStackManager navController;

	private ViewGroup container;

	/**
	 * Ignores all of its arguments, so any message on topic 3022 closes the screen.
	 */
	private MessageCallback closeListener = new MessageCallback() {

		@Override
		public final void onMessage(int what, int eventId, int param, Object obj) {
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.container);

		container = (ViewGroup) findViewById(R.id.container);

		navController = new ViewStackManager(this);
		navController.setContainer(container);

		navigate(ChargeView.class, null);

		MessageDispatcher.getInstance().register(3022, closeListener);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Drops the callback registered in onCreate, so later 3022 messages no longer reach this
		// activity once it is destroyed.
		MessageDispatcher.getInstance().unregister(3022, closeListener);
	}

	@Override
	public final ViewStackManager getNavigator() {
		return navController;
	}

	@Override
	public void onBackPressed() {
		if (navController == null || !navController.handleBackPressed()) {
			super.onBackPressed();
		}
	}

}
