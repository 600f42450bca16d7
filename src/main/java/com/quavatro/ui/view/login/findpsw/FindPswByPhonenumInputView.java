/*
 * Phone-number input panel for password recovery. It uses the phoneEdit, errorText, getAreaCode,
 * getPhoneNumber and checkResult members that it inherits from PhonenumInputBaseView. The host
 * page connects its text watcher and next-step cell through addTextWatcher and setNextStep.
 * setNextStep must run before checkPhoneNumber or the 906 branch, because both use nextStep.
 * checkPhonenumExists validates the number and, if it passes, calls AccountLogic.checkPhoneExists
 * with httpListener. That listener turns a JSON reply into a registration prompt, turns error 906
 * into navigation to Navigator.openFindPassword, and shows any other error's message.
 */
package com.quavatro.ui.view.login.findpsw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.AccountLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.ChooseCountryDialog;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.PhonenumInputBaseView;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class FindPswByPhonenumInputView extends PhonenumInputBaseView {

    /**
     * Provided by the host through setNextStep and null until that call. It is not found in this
     * panel's own layout.
     */
    private NextStepCell nextStep;

    public FindPswByPhonenumInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the layout this panel uses.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.findpsw_by_phonenum_input;
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        // Asks for the keyboard on phoneEdit 300 ms after the views are set up, on the UI thread.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                CommonUtil.showKeyboard(getContext(), phoneEdit);
            }
        }, 300);
    }

    /**
     * Lets the host observe edits to phoneEdit. FindPswByPhonenumView uses this to send each
     * change back into checkPhoneNumber.
     */
    protected void addTextWatcher(TextWatcher textWatcher) {
        phoneEdit.addTextChangedListener(textWatcher);
    }

    protected void setNextStep(NextStepCell n) {
        nextStep = n;
    }

    /**
     * validatePhone receives the area code, the number and the expected length for that area code.
     * The existence request is sent only when checkResult accepts the result, so an invalid number
     * never reaches checkPhoneExists.
     */
    protected void checkPhonenumExists() {
        String phonenum = getPhoneNumber();
        boolean bResult = checkResult(AccountManager.validatePhone(getAreaCode(),
                phonenum, AppHelper.getPhoneNumberLength(getAreaCode())));
        if (bResult)
            AccountLogic.checkPhoneExists(phonenum, httpListener);
    }

    /**
     * Callback for checkPhoneExists. It keeps its loading dialog between onStart and the reply,
     * which arrives through either onJson or onError.
     */
    private BaseCallback httpListener = new BaseCallback() {
                                  
                                  private LoadingDialog loadingDialog = null;
                                  
                                  @Override
                                  public final void onStart() {
                                      loadingDialog = new LoadingDialog(getContext());
                                      loadingDialog.setSubtitle(RT.getString(R.string.login_checking_phonenum));
                                      loadingDialog.show();
                                  }
                                  
                                  @Override
                                  public void onJson(JSONObject jsonObj, int requestId) {
                                      CommonUtil.dismissDialog(loadingDialog);
                                      DLOG.getInstance();
                                      errorText.setVisibility(View.VISIBLE);
                                      String text = RT.getString(R.string.account_findpwd_phone_unreg_prefix);
                                      String text2 = text + RT.getString(R.string.account_findpwd_phone_unreg_suffix);
                                      CommonUtil.setColoredText(
                                                                getContext(),
                                                                errorText,
                                                                text2,
                                                                text.length(),
                                                                text2.length(),
                                                                getContext().getResources().getColor(
                                                                                                     R.color.global_warn),
                                                                false, 16);
                                      errorText.setOnClickListener(new View.OnClickListener() {
                                          
                                          @Override
                                          public void onClick(View v) {
                                              Navigator.openRegisterPhone((BaseActivity) getContext(), getAreaCode(),
                                                                          getPhoneNumber());
                                          }
                                      });
                                      
                                  }
                                  
                                  @Override
                                  public void onError(final int errcode, final String errmsg, final int extra) {
                                      CommonUtil.dismissDialog(loadingDialog);
                                      DLOG.getInstance();
                                      // Error 906 queues three posts: nextStep is hidden at 0 ms,
                                      // then at 300 ms the keyboard is hidden and
                                      // Navigator.openFindPassword is opened, in the order they
                                      // were queued. Area code and number are read when that last
                                      // post runs.
                                      if (906 == errcode) {
                                          postDelayed(new Runnable() {
                                              
                                              @Override
                                              public void run() {
                                                  nextStep.setVisibility(View.INVISIBLE);
                                              }
                                          }, 0);
                                          
                                          postDelayed(new Runnable() {
                                              
                                              @Override
                                              public void run() {
                                                  CommonUtil.hideKeyboard((Activity) getContext());
                                              }
                                          }, 300);
                                          
                                          postDelayed(new Runnable() {
                                              
                                              @Override
                                              public void run() {
                                                  Navigator.openFindPassword((BaseActivity) getContext(),
                                                                             getAreaCode(),
                                                                             getPhoneNumber());
                                              }
                                          }, 300);
                                      }
                                      else {
                                          // Other errors show the reply's message, or
                                          // operation_failure when it is empty. errorText keeps
                                          // any click listener that an earlier JSON reply set.
                                          String str = TextUtils.isEmpty(errmsg) ? RT.getString(R.string.operation_failure) : errmsg;
                                          errorText.setText(str);
                                      }
                                      
                                  }
                              };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the country button is handled here. The chooser reports the selection back to
            // this panel, which is registered as its listener.
            case R.id.btn_country:
                TCAgent.onEvent(getContext(), "forgot_pw_phone_region");
                ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) getContext());
                dialog.setOnCountrySelectedListener(this);
                dialog.show();
                break;
        }
    }

    /**
     * Shows or hides nextStep from the typed number: code 0 from validatePhone shows it, and any
     * other code hides it with GONE. The expected length is looked up for the area code selected
     * at call time.
     */
    @Override
    protected void checkPhoneNumber(String phoneNumber) {
        boolean checkResult = AccountManager.validatePhone(
                getAreaCode(), phoneNumber, AppHelper.getPhoneNumberLength(getAreaCode())).resultCode == 0;
        nextStep.setVisibility(checkResult ? View.VISIBLE : View.GONE);
    }

}
