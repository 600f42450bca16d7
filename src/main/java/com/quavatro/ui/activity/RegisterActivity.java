/*
 * Opens the registration flow in a view stack built in the container layout. It shows
 * RegisterContainerView, passing the "register_type" intent extra as the view parameter's type and
 * a bundle whose "dismiss_preview" is false. Finishing this screen also finishes any live
 * LoginActivity, so leaving registration does not fall back to login.
 */
package com.quavatro.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;

/**
 * The Class RegisterActivity.
 */
public class RegisterActivity extends BaseActivity {

	private ViewStackManager navController;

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

		this.setContentView(R.layout.container);
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		navController = new ViewStackManager(this);
		navController.setContainer(container);

		String extrasLog = "extras:" + this.getIntent().getExtras();
		DLOG.a();

		// Null when the launching intent has no such extra; it is passed on as is.
		String value = this.getIntent().getStringExtra("register_type");

		DLOG.a();

		ViewParam param = new ViewParam();
		param.type = value;

		Bundle bundle = new Bundle();
		bundle.putBoolean("dismiss_preview", false);
		param.extras = bundle;

		super.navigate(RegisterContainerView.class, param);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Checked first because no login screen may exist; the login screen is finished before
		// this one.
		if (LoginActivity.getInstance() != null) {
			LoginActivity.getInstance().finish();
		}
		super.finish();
		DLOG.a();
	}
}
