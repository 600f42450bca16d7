/*
 * Hosts a user's photo page: it inflates a single container, gives it to a ViewStackManager, and
 * navigates to UserPhotoPage with a ViewParam built from the Intent's title and uid. Only OK
 * results for request 2036 are handled, by loading the image at the static photoUri.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.view.user.UserPhotoPage;

public class UserPhotoActivity extends DMSwipeBackActivity {

	private ViewStackManager navigator;
	/**
	 * Read in onActivityResult; this class never assigns it, so it must hold the image Uri before
	 * the result arrives.
	 */
	public static Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);

		navigator = new ViewStackManager(this);
		navigator.setContainer(container);

		ViewParam vp = new ViewParam();
		// Title is null when the Intent lacks the extra.
		vp.title = this.getIntent().getStringExtra("title");
		// The uid defaults to 0 when absent and is passed as text, so uid 42 becomes "42".
		vp.data = String.valueOf(this.getIntent().getIntExtra("uid", 0));
		DLOG.log();
		navigate(UserPhotoPage.class, vp);
	}

	@Override
	public final ViewStackManager getNavigator() {
		return navigator;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLOG.log();

		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 2036:
				// Loads the image through the inherited swipeHandler, passing 5.
				AppHelper.loadImageFromUri(this, photoUri, this.swipeHandler, 5);
				break;
		}

	}
}
