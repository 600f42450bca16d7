/*
 * Password-setting page for recovery. It relies on PasswordBaseView members such as passwordInput,
 * accountName, captcha, checkResult and showPasswordError. Tapping the next step hides the
 * keyboard at 300 ms. At 600 ms it validates the trimmed password and calls
 * AccountManager.resetPassword with resetPwListener. A successful reset logs in with the same
 * account and password through loginListener, and a successful login posts 2080 and finishes the
 * LoginActivity instance. On its reply, each listener unregisters itself from its message id: 1007
 * for the reset and 1001 for the login. Detaching the view also unregisters loginListener.
 */
package com.quavatro.ui.view.login.findpsw;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.analytics.EventTracker;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.relation.AccountLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.activity.LoginActivity;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.PasswordBaseView;
import com.tendcloud.tenddata.TCAgent;

public class FindPswResetView extends PasswordBaseView {
    
    public FindPswResetView(Context context) {
        super(context);
    }
    
    /**
     * The title is set after super.onStart, so this text is the one shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        titleText.setText(RT.getString(R.string.login_set_password));
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((BaseActivity) getContext()).onBackPressed();
                break;
            case R.id.emailTab:
                // Opens the register preview with the REGISTER_EMAIL mode.
                Navigator.openRegisterPreviewDismiss((BaseActivity) getContext(), "REGISTER_EMAIL");
                break;
            case R.id.oper:
                
                postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        CommonUtil.hideKeyboard((Activity) getContext());
                    }
                }, 300);
                
                postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        String password = passwordInput.getText().toString().trim();
                        // Only a password that checkResult accepts is sent, together with the
                        // accountName and captcha held by the base view.
                        if (checkResult(AccountManager.validatePassword((Activity) getContext(), password))) {
                            CommonUtil.hideKeyboard((Activity) getContext());
                            AccountManager.getInstance().resetPassword(accountName, captcha, password,
                                                                       resetPwListener);
                        }
                    }
                }, 600);
                
                break;
        }
    }

    private SimpleCallback resetPwListener = new SimpleCallback() {
        
        private LoadingDialog loadingDialog = null;
        
        @Override
        public void onEvent() {
            TCAgent.onEvent(getContext(), "forgot_pw_phone_pw_next");
            // nextButton stays disabled from the start of the request until onMessage re-enables
            // it, whatever the reply code.
            nextButton.setEnabled(false);
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setSubtitle(RT.getString(R.string.login_title));
            // The loading dialog stays up when the user touches outside it; only onMessage
            // dismisses it.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    
                }
            });
            loadingDialog.show();
        }
        
        @Override
        public void onMessage(int what, int errorCode, int arg2, Object dataobj) {
            EventTracker.trackError(getContext(), "forgot_pw_phone_status", "", errorCode);
            DLOG.getInstance();
            nextButton.setEnabled(true);
            CommonUtil.dismissDialog(loadingDialog);
            MessageDispatcher.getInstance().unregister(1007, this);
            // A non-zero code shows AppHelper's text, or account_send_fail when that text is
            // empty. Code 0 goes on to log in.
            if (errorCode != 0) {
                String error = AppHelper.getErrorMessage(errorCode);
                if (TextUtils.isEmpty(error))
                    error = RT.getString(R.string.account_send_fail);
                showPasswordError(error);
            }
            else {
                // Read and trimmed from the field again, the same way as for the reset call, so
                // the login uses the password that was just set.
                final String password = passwordInput.getText().toString().trim();
                // 强制登录
                AccountLogic.login(accountName, password, loginListener);
            }
        }
    };
    
    private SimpleCallback loginListener = new SimpleCallback() {
        
        private LoadingDialog loadingDialog = null;
        
        @Override
        public void onEvent() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setSubtitle(getContext().getString(R.string.login_title));
            loadingDialog.show();
        }
        
        @Override
        public void onMessage(int what, int errorCode, int arg2, Object dataobj) {
            DLOG.getInstance();
            
            CommonUtil.dismissDialog(loadingDialog);
            MessageDispatcher.getInstance().unregister(1001, this);
            
            // A failed login shows AppHelper's text, or login_login_fail when that text is empty,
            // in the password error line.
            if (errorCode != 0) {
                String error = AppHelper.getErrorMessage(errorCode);
                if (TextUtils.isEmpty(error))
                    error = RT.getString(R.string.login_login_fail);
                showPasswordError(error);
            }
            else {
                MessageDispatcher.getInstance();
                // Posts 2080 with zero arguments and null data. It then shows
                // findpsw_success_logined and finishes the LoginActivity instance.
                MessageDispatcher.post(2080, 0, 0, null);
                showPasswordError(RT.getString(R.string.findpsw_success_logined));
                LoginActivity.getInstance().finish();
            }
        }
    };
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters loginListener from 1001 when the view leaves the window, even if no login
        // reply has arrived.
        MessageDispatcher.getInstance().unregister(1001, loginListener);
    }
}
