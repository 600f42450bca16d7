/*
 * Runs the phone-verification step of registration. sendVerifyCode asks AccountManager for a
 * register-intent captcha, answered through captchaListener, or hands the number to
 * sendNexmoVerifyCode when AppHelper rejects it. A successful send starts the countdown thread and
 * the SMS auto-fill watcher. onNextStep then checks lastSendTime against validTime and the typed
 * code before submitRegister calls registerByMobile with registerListener, which opens the email
 * step on success. Each listener unregisters itself from MessageDispatcher (1004 and 1003) when
 * its reply arrives.
 */
package com.quavatro.ui.view.login.regiseter;

import android.content.Context;
import android.content.DialogInterface;

import com.garvolio.jni.ITypeDef;
import com.quavatro.R;
import com.quavatro.core.analytics.EventTracker;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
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
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.LoginView;
import com.quavatro.ui.view.login.RegisterValidatePhoneBase;
import com.quavatro.ui.view.login.SmsCodeWatcher;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

public class RegisterCaptchaView extends RegisterValidatePhoneBase {

    /**
     * onEvent runs when the captcha request starts and onMessage when its result arrives. The
     * loading dialog is built once with this view and reused on every resend.
     */
    private SimpleCallback captchaListener = new SimpleCallback() {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());

        @Override
        public void onEvent() {
            TCAgent.onEvent(getContext(), "signup_phone_verify");
            // The button stays disabled while the request is in flight, and cancelling the dialog
            // re-enables it so the user can ask again.
            getSmsCodeButton.setEnabled(false);
            loadingDialog.setSubtitle(RT.getString(R.string.login_getting_verifycode));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    getSmsCodeButton.setEnabled(true);
                }
            });
            loadingDialog.show();
        }

        @Override
        public void onMessage(int what, int errorCode, int arg2, Object dataObj) {
            EventTracker.trackError(getContext(), "signup_phone_verify_status", "", errorCode);
            DLOG.log();
            CommonUtil.dismissDialog(loadingDialog);
            // Removing the listener from id 1004 here keeps a later message on that id from
            // running this handler a second time.
            MessageDispatcher.getInstance().unregister(1004, this);
            // A nonzero errorCode is a failure: the mapped message is shown, or the generic retry
            // text when the mapping is empty, and the button is re-enabled for another try.
            if (errorCode != 0) {
                String errorMsg = AppHelper.getErrorMessage(errorCode);
                if (!StringUtil.isEmpty(errorMsg)) {
                    showErrorMsg(errorMsg);
                } else {
                    showErrorMsg(RT.getString(R.string.login_operfail_retry));
                }
                getSmsCodeButton.setEnabled(true);
            } else {
                // On success the button stays disabled while countdownRunnable runs on its own
                // thread, and the next step is unlocked.
                getSmsCodeButton.setEnabled(false);
                nextStepCell.setEnabled(true);
                new Thread(countdownRunnable, "getsmscode_hand").start();

                // The SMS watcher and the 2018 subscription let smsCodeCallback receive an
                // incoming code.
                SmsCodeWatcher.registerObserver(getContext());
                MessageDispatcher.getInstance().register(2018, smsCodeCallback);
            }
        }
    };

    public RegisterCaptchaView(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        titleView.setText(RT.getString(R.string.login_validate_phonenum));
    }

    @Override
    protected void sendVerifyCode(String areaCode, String phoneNumber, boolean resend) {
        // The resend analytics event fires only when resend is true.
        if (resend && resend) {
            TCAgent.onEvent(getContext(), "signup_phone_verify_resend");
        }
        phoneNumText.setText(RT.getString(R.string.login_register_phonenum) + phoneNumber);
        // The check uses the field areaCode, while the request joins the parameter areaCode with
        // phoneNumber. A rejected number goes to sendNexmoVerifyCode, always with true as its
        // third argument.
        if (AppHelper.isValidPhoneNumber(this.areaCode, phoneNumber)) {
            AccountManager
                    .getInstance()
                    .requestMobileCaptcha(areaCode + phoneNumber,
                            ITypeDef.DM_GETCAPTCHA_INTENT.DM_GETCAPTCHA_INTENT_REGISTER, captchaListener);
        } else {
            sendNexmoVerifyCode(areaCode, phoneNumber, true);
        }
    }

    @Override
    protected void onNextStep() {
        // The checks run in order. -1 means no code has been sent. Next, the age of the last send
        // is compared with validTime: with a validTime of 60000 ms, a code sent 61 s ago shows the
        // timeout tip and turns the button into a resend button.
        if (-1 == lastSendTime) {
            DialogHelper.showOneButtonTip(getContext(), RT.getString(R.string.login_captcha_nosent));
            getSmsCodeButton.setEnabled(true);
            getSmsCodeButton.setText(RT.getString(R.string.login_resend));
        } else if ((System.currentTimeMillis() - lastSendTime) > validTime) {
            DialogHelper.showOneButtonTip(getContext(), RT.getString(R.string.login_captcha_overtime));
            getSmsCodeButton.setEnabled(true);
            getSmsCodeButton.setText(RT.getString(R.string.login_resend));
        } else if (AppHelper.isValidPhoneNumber(areaCode, phoneNum)) {
            String smscode = smsCodeEdit.getText().toString().trim();
            getContext();
            ResultCode result = AccountManager.validateCode(smscode);
            if (handleResultCode(result)) {
                submitRegister(phoneNum, smscode);
            }
        } else {
            checkVerifyCode();
        }

    }

    /**
     * After the inherited verification passes, registration is submitted with a fixed literal in
     * place of a typed SMS code.
     */
    @Override
    protected void onVerifyPassed() {
        submitRegister(phoneNum, "dnccap");
    }

    private void submitRegister(String phoneNum, String smscode) {
        // The phone login type is stored in the static LoginView.loginType before the request is
        // sent.
        LoginView.loginType = "login_type_phonenum";
        AccountManager.getInstance().registerByMobile(phoneNum, smscode, registerListener);
    }

    /**
     * The dialog stays null until the first onEvent, which builds a new one for each submit.
     * onMessage dismisses it and removes the listener from id 1003.
     */
    private SimpleCallback registerListener = new SimpleCallback() {
        private LoadingDialog loadingDialog = null;

        @Override
        public void onEvent() {
            TCAgent.onEvent(getContext(), "signup_phone_verify_next");
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setSubtitle(RT.getString(R.string.login_registering));
            loadingDialog.show();
        }

        @Override
        public void onMessage(int what, int errorCode, int arg2, Object dataObj) {
            EventTracker.trackError(getContext(), "signup_phone_status", "", errorCode);
            DLOG.log();
            CommonUtil.dismissDialog(loadingDialog);
            MessageDispatcher.getInstance().unregister(1003, this);
            // On failure the next step is re-enabled and the mapped message, or the generic retry
            // text, is shown.
            if (errorCode != 0) {
                loadingDialog.dismiss();
                nextStepCell.setEnabled(true);
                String result = AppHelper.getErrorMessage(errorCode);
                if (StringUtil.isEmpty(result)) {
                    result = RT.getString(R.string.login_operfail_retry);
                }
                showErrorMsg(result);
            } else {
                AccountManager.getInstance();
                // On success the new user id is reported to TalkingData, and the email step opens
                // with the same phone number.
                TalkingDataAppCpa.onRegister(AccountManager.currentUserId());
                Navigator.openRegisterEmail((BaseActivity) getContext(), phoneNum);
            }
        }
    };

}
