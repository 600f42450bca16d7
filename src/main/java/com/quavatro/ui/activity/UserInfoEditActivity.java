/*
 * Hosts the user-info edit screen: it inflates a single container, hands it to a ViewStackManager
 * and navigates to UserInfoEditView first. Only OK results for request 2035 are handled, by
 * loading the image at the static photoUri.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.view.user.UserInfoEditView;

public class UserInfoEditActivity extends DMSwipeBackActivity {

	private ViewStackManager navigator;
	/**
	 * Read in onActivityResult; this class never sets it, so it must hold the image Uri before the
	 * result arrives.
	 */
	public static Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.container);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);

		// getNavigator() returns this manager, and navigate() uses it to show views in the
		// container.
		navigator = new ViewStackManager(this);
		navigator.setContainer(container);
		navigate(UserInfoEditView.class, null);
	}

	@Override
	public final ViewStackManager getNavigator() {
		return  this.navigator;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLOG.log();

		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 2035:
				// Loads the image through the inherited swipeHandler, passing 3.
				AppHelper.loadImageFromUri(this, photoUri, this.swipeHandler, 3);
				break;
		}
	}
}
