/*
 * Runs the set-password step of email registration. The typed password is trimmed and checked with
 * AccountManager.validatePassword. A valid password is sent with accountName through
 * registerByMail, and registerListener receives the reply. The next button is disabled from submit
 * until the reply arrives. On success the account name is saved under "login_account",
 * LoginView.loginType is set to email, the registration is reported with the current user id, and
 * the nickname screen opens.
 */
package com.quavatro.ui.view.login.regiseter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.LoginView;
import com.quavatro.ui.view.login.PasswordBaseView;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * 注册时设置密码界面
 */
public class RegisterPasswordView extends PasswordBaseView {

	public RegisterPasswordView(Context mContext) {
		super(mContext);
	}

    @Override
    public final void onInit() {
        super.onInit();
        // The back button is hidden once super.onInit has run.
        backButton.setVisibility(View.GONE);
    }

    @Override
	public final boolean shouldInterceptBack() {
		// This returns true in every case and checks no state.
		return true;
	}

	@Override
    public final void enter() {
		super.enter();
        // The hook runs only after super.enter has finished.
        showPasswordView();
	}

	/**
	 * Hook run at the end of enter(); onInit already shows the password field and its keyboard.
	 */
	protected void showPasswordView() {
	}

	@Override
	public final void onStart() {
		super.onStart();
		titleText.setText(RT.getString(R.string.login_set_password));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: { // 返回
			((BaseActivity) getContext()).onBackPressed();
			break;
		}
		case R.id.oper: { // 下一步
			// 验证密码
			String psw = passwordInput.getText().toString().trim();
			ResultCode pswResult = AccountManager.validatePassword(
					(Activity) getContext(), psw);
			if (checkResult(pswResult)) {// 密码验证成功
				// Disabling the button before the request means a second tap cannot start another
				// registration. registerListener turns it back on when the reply arrives.
				nextButton.setEnabled(false);
				AccountManager.getInstance().registerByMail(accountName, psw,
						registerListener);
			}
			break;
		}
		case R.id.emailTab:{
			Navigator.openRegisterPreviewDismiss((BaseActivity) getContext(), "REGISTER_PHONE");
			break;
		}
		}
	}

	private SimpleCallback registerListener = new SimpleCallback() {

		private LoadingDialog loadingDialog = null;

		@Override
		public final void onMessage(int what, int errorCode, int arg2, Object dataobj) {
			DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			nextButton.setEnabled(true);
			// Unregistering from 1003 limits the listener to one reply. The button is re-enabled
			// on both the error and the success path.
			MessageDispatcher.getInstance().unregister(1003, this);
			String tips = RT
					.getString(R.string.account_register_success);
			if (errorCode != 0) {
				String errorMsg = AppHelper.getErrorMessage(errorCode);
				if (StringUtil.isEmpty(errorMsg)) {
					errorMsg = RT.getString(R.string.login_operfail_retry);
				}
				showPasswordError(errorMsg);
			} else {
				DLOG.log();
				// The preference is written only when accountName is non-empty, and commit is
				// called right after the write.
				if (!TextUtils.isEmpty(accountName)) {
					PreferenceStore.getInstance().putString("login_account", accountName);
					PreferenceStore.getInstance().commit();
				}

				// The success text is shown through the same line that shows password errors.
				showPasswordError(tips);
				LoginView.loginType = "login_type_email";
				TalkingDataAppCpa.onRegister(AccountManager.getInstance()
						.currentUserId());
				Navigator.openRegisterNickname((BaseActivity) getContext(), "REGISTER_EMAIL");
			}
		}

		@Override
		public final void onEvent() {
			// The button is disabled here as well, so it stays off even if the request is started
			// from somewhere other than onClick.
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setSubtitle(RT
					.getString(R.string.login_registering));
			loadingDialog.show();
			nextButton.setEnabled(false);
		}
	};

}
