/*
 * Sets the account password as a registration step, reusing PasswordBaseView's input, buttons and
 * error display. Tapping next hides the keyboard after 300 ms, and after 600 ms reads, trims and
 * validates the password, then calls AccountManager.changePassword with registerListener. A failed
 * reply shows the error and logs out. A successful reply stores accountName in PreferenceStore and
 * opens the nickname step with "REGISTER_PHONE".
 */
package com.quavatro.ui.view.login.regiseter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.R;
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
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.PasswordBaseView;
import com.tendcloud.tenddata.TCAgent;

public class RegisterPasswordView2 extends PasswordBaseView {

    private String password="";

    public RegisterPasswordView2(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The back button is removed from layout, and shouldInterceptBack returns true.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public void enter() {
        super.enter();
        this.hideActivityBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        titleText.setText(RT.getString(R.string.login_set_password));
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.back :
                ((BaseActivity)this.getContext()).onBackPressed();
                break;
            case R.id.emailTab :
                Navigator.openRegisterPreviewDismiss((BaseActivity)this.getContext(),
                        "REGISTER_EMAIL");
                break;
            case R.id.oper:
                // The keyboard-hide runnable is due 300 ms before the password is read and sent,
                // so it runs first.
                postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        CommonUtil.hideKeyboard((Activity)getContext());
                    }
                }, 300);
                postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        password = passwordInput.getText().toString().trim();
                        ResultCode result=AccountManager.validatePassword(
                                (Activity)getContext(), password);
                        // checkResult, from the base class, decides whether validatePassword's
                        // result lets the request go out.
                        if(checkResult(result)){
                            AccountManager.getInstance().changePassword(password,registerListener);
                        }
                    }
                }, 600);
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog is built once with this view and reused for each attempt.
     */
    private SimpleCallback registerListener=new SimpleCallback() {
        LoadingDialog loadingDialog=new LoadingDialog(getContext());

        @Override
        public void onEvent() {
            TCAgent.onEvent(getContext(),"signup_phone_pw_next");
            loadingDialog.setSubtitle(RT.getString(R.string.login_registering));
            loadingDialog.show();
        }

        @Override
        public void onMessage(int what, int errorCode, int arg2, Object dataObj){
            DLOG.log();
            CommonUtil.dismissDialog(loadingDialog);
            // The next button is re-enabled on any reply, success or failure.
            nextButton.setEnabled(true);
            MessageDispatcher.getInstance().unregister(1008, this);
            if (errorCode !=0) {
                String errorMsg= AppHelper.getErrorMessage(errorCode);
                if(TextUtils.isEmpty(errorMsg)){
                    errorMsg=RT.getString(R.string.account_register_fali);
                }
                showPasswordError(errorMsg);
                // A failed password set logs the account out.
                AccountManager.getInstance().logout();
            }else{
                showPasswordError(RT.getString(R.string.account_register_success));
                // accountName is stored only when non-empty, and apply writes the preference.
                if(!TextUtils.isEmpty(accountName)) {
                    PreferenceStore.getInstance().putString("login_account", accountName);
                    PreferenceStore.getInstance().apply();
                }
                Navigator.openRegisterNickname((BaseActivity)getContext(), "REGISTER_PHONE");
            }
        }
    };

}
