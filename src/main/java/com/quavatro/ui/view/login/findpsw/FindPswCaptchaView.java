/*
 * Runs the reset-password step where the user gets and enters a phone verification code.
 * sendVerifyCode either asks AccountManager for a reset-password captcha or, for numbers that fail
 * AppHelper.isValidPhoneNumber, takes the inherited sendNexmoVerifyCode route. captchaListener
 * handles the captcha reply: it starts the countdown thread and the SMS observers, and it enables
 * the next-step cell. onNextStep reads the lastSendTime and validTime fields from the base class,
 * checks the typed code, and then either opens the new-password screen directly or calls
 * checkVerifyCode.
 */
package com.quavatro.ui.view.login.findpsw;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garvolio.jni.ITypeDef;
import com.quavatro.R;
import com.quavatro.core.analytics.EventTracker;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.weixin.callback.WxLoginCallback;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.activity.LoginActivity;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.RegisterValidatePhoneBase;
import com.quavatro.ui.view.login.SmsCodeWatcher;
import com.tendcloud.tenddata.TCAgent;

/**
 * 找回密码填写验证码界面
 */
public class FindPswCaptchaView extends RegisterValidatePhoneBase implements
		WxLoginCallback {

	public FindPswCaptchaView(Context mContext) {
		super(mContext);
	}

	@Override
	public final void onInit() {
		super.onInit();
		// INVISIBLE hides the email tab but keeps its layout space, so the rest of the inherited
		// layout does not shift.
		emailTabButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onStart() {
		super.onStart();
		titleView.setText(RT.getString(R.string.login_validate_phonenum));
	}

	@Override
	protected final void sendVerifyCode(String areaCode, String phoneNumber,
			boolean isResend) {
		if (isResend) { // 重发
			TCAgent.onEvent(getContext(), "forgot_pw_phone_verify_resend");
		}
		phoneNumText.setText(RT.getString(R.string.login_register_phonenum)
				+ phoneNumber);
		// The validity check reads the field this.areaCode, while the request uses the areaCode
		// parameter. A valid number is sent as one string, for example "86" + "13800000000" gives
		// "8613800000000". Any number that fails the check is sent with isResend false.
		if (AppHelper.isValidPhoneNumber(this.areaCode, phoneNumber)) {
			AccountManager.getInstance().requestMobileCaptcha(
					areaCode + phoneNumber,
					ITypeDef.DM_GETCAPTCHA_INTENT.DM_GETCAPTCHA_INTENT_RESETPWD,
					captchaListener);
		} else {
			sendNexmoVerifyCode(areaCode, phoneNumber, false);
		}
	}

	@Override
	protected final void onNextStep() {
		// A lastSendTime of -1 means no code has been sent yet. The user is told so, and the
		// get-code button is turned back on with the resend label.
		if (-1 == lastSendTime) {
			DialogHelper.showOneButtonTip(getContext(), RT
					.getString(R.string.login_captcha_nosent));
			getSmsCodeButton.setEnabled(true);
			getSmsCodeButton.setText(RT.getString(R.string.login_resend));
		} else {
			// Elapsed milliseconds must be strictly greater than validTime to count as expired. An
			// elapsed time equal to validTime still lets the code be checked.
			if (System.currentTimeMillis() - lastSendTime > validTime) {
				DialogHelper.showOneButtonTip(getContext(), RT
						.getString(R.string.login_captcha_overtime));
				getSmsCodeButton.setEnabled(true);
				getSmsCodeButton.setText(RT.getString(R.string.login_resend));
			} else {
				String inputSMSCode = smsCodeEdit.getText().toString().trim();
				ResultCode mobileResult = AccountManager
						.validateCode(inputSMSCode);
				if (handleResultCode(mobileResult)) {
					CommonUtil.hideKeyboard((Activity) getContext());
					// This uses the same validity check as sendVerifyCode. Numbers that pass it
					// are checked by the next screen, which gets the typed code. All other numbers
					// have their code checked here through checkVerifyCode.
					if (AppHelper.isValidPhoneNumber(areaCode, phoneNum)) { // 国内验证码校验
						TCAgent.onEvent(getContext(),
								"forgot_pw_phone_verify_next");
						// 进入找回密码输入密码界面
						Navigator.openFindPasswordCode((BaseActivity) getContext(),
								phoneNum, inputSMSCode);
					} else {
						checkVerifyCode();
					}
				}
			}
		}
	}

	@Override
	protected final void onVerifyPassed() {
		TCAgent.onEvent(getContext(), "forgot_pw_phone_verify_next");
		// This passes a fixed literal in place of a typed SMS code.
		Navigator.openFindPasswordCode((BaseActivity) getContext(),
				phoneNum, "dnccap");
	}

	// 短信验证
	private SimpleCallback captchaListener = new SimpleCallback() {
		// The dialog is created when the view is constructed, and the same instance is reused for
		// every request.
		private LoadingDialog loadingDialog = new LoadingDialog(getContext());

		@Override
		public final void onMessage(int what, int errorCode, int arg2, Object dataobj) {
			EventTracker.trackError(getContext(),
					"forgot_pw_phone_verify_status", "", errorCode);
			DLOG.log();
			// Unregistering from 1004 makes the listener handle one reply per registration. The
			// loading dialog that onEvent opened is closed on both the error and the success path.
			MessageDispatcher.getInstance().unregister(1004, this);
			loadingDialog.dismiss();
			if (errorCode != 0) {
				/** 网络操作失败。 */
				if (!StringUtil.isEmpty(AppHelper
						.getErrorMessage(errorCode))) {
					showErrorMsg(AppHelper
							.getErrorMessage(errorCode));
				} else {
					showErrorMsg(RT
							.getString(R.string.login_operfail_retry));
				}
			} else {
				// The get-code button stays disabled while countdownRunnable runs on its own
				// thread. Next step becomes usable because a code is now pending.
				getSmsCodeButton.setEnabled(false);
				nextStepCell.setEnabled(true);
				new Thread(countdownRunnable, "MessageWait").start();

				LoginActivity mLoginActivity = LoginActivity.getInstance();
				String content;
				content = phoneNum;
				// The SMS observer is attached to the current LoginActivity instance, and
				// smsCodeCallback is registered for message 2018.
				SmsCodeWatcher.registerObserver(mLoginActivity);
				MessageDispatcher.getInstance().register(2018, smsCodeCallback);
			}
		}

		@Override
		public final void onEvent() {
			TCAgent.onEvent(getContext(), "forgot_pw_phone_verify");
			loadingDialog.setTitle(RT
					.getString(R.string.login_getting_verifycode));
			loadingDialog.show();
		}
	};


}
