/*
 * Lets the user enter an email address and request a password-reset captcha for it. After each
 * edit, afterTextChanged checks the text with AccountManager.validateEmail and shows the next-step
 * cell only for result code 0. Tapping that cell hides the keyboard after 300 ms. After 600 ms it
 * asks ConnectionManager for a usable network; the callback validates the trimmed address again
 * and, on code 0, requests an email captcha with captchaListener. captchaListener turns the reply
 * code into an error line, a tappable registration prompt, or a confirm tip that stores the
 * address, finishes the activity and calls Navigator.openLoginBg.
 */
package com.quavatro.ui.view.login.findpsw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvolio.jni.ITypeDef;
import com.quavatro.R;
import com.quavatro.core.analytics.EventTracker;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.PvLogger;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.SilentNetworkCallback;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.DMEditText;
import com.tendcloud.tenddata.TCAgent;

public class FindPswByEmailView extends SwipeNavPage implements TextWatcher, View.OnClickListener {
    
    private ImageButton  backButton;
    private TextView     titleView;
    private DMEditText   emailInput;
    /**
     * This is the one error line shared by every path: showError writes to it, the 602 branch
     * attaches a registration click listener to it, and the code 5/6 branch clears that listener.
     */
    protected TextView   errorView;
    /**
     * Visible only while the current text validates to code 0; its clicks start the captcha
     * request.
     */
    private NextStepCell nextStep;
    
    public FindPswByEmailView(Context context) {
        super(context);
    }
    
    /**
     * Builds the page. The context is cast to Activity here and to BaseActivity elsewhere, so this
     * page must be hosted by a BaseActivity.
     */
    @Override
    public void onInit() {
        super.onInit();
        // The layout must be inflated before the findViewById calls below, because they look up
        // views inside it.
        inflateLayout(R.layout.retrieve_email);
        
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.account_findpassword_email));
        
        emailInput = (DMEditText) findViewById(R.id.emailname);
        emailInput.enableClear();
        emailInput.setHint(RT.getString(R.string.account_hint_email));
        // Each edit now reaches afterTextChanged, which decides whether nextStep is shown.
        emailInput.addTextChangedListener(this);
        
        errorView = (TextView) findViewById(R.id.txt_errmsg);
        
        nextStep = (NextStepCell) findViewById(R.id.oper);
        nextStep.setText(RT.getString(R.string.login_next));
        nextStep.setOnClickListener(this);
        
        // Posted instead of called directly, so showKeyboard runs on the UI thread 300 ms after
        // onInit has finished the rest of its setup.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                CommonUtil.showKeyboard(getContext(), emailInput);
            }
        }, 300);
        
        AppHelper.setDefaultBackground((Activity) getContext());
        
        // Records the forgot_pw_email event every time onInit runs.
        TCAgent.onEvent(getContext(), "forgot_pw_email");
    }
    
    /**
     * Records the 03FP page view each time enter is called, separately from the one-time setup in
     * onInit.
     */
    @Override
    public void enter() {
        super.enter();
        PvLogger.getInstance().record("03FP", "");
    }
    
    /**
     * Back hands off to the activity. The next-step tap queues two posts: the keyboard is hidden
     * at 300 ms, and the network-gated submit runs at 600 ms.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((BaseActivity) getContext()).onBackPressed();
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
                        // Only onNetworkUsable is overridden, so this page adds no behaviour of
                        // its own when no usable network is reported.
                        ConnectionManager.getInstance().handleRequest(1,
                                                                      new SilentNetworkCallback() {
                                                                          
                                                                          @Override
                                                                          public void onNetworkUsable() {
                                                                              PvLogger.getInstance().record("03EF", "");
                                                                              String name = getEmail();
                                                                              ResultCode rc = AccountManager.validateEmail(
                                                                                                                           (Activity) getContext(),
                                                                                                                           name);
                                                                              boolean isValid = false;
                                                                              // Codes 5 and 6 move focus back to the field and
                                                                              // show the validator's message. Code 0 clears the
                                                                              // error line and marks the address valid. Any other
                                                                              // code leaves the error line unchanged, and nothing
                                                                              // is sent.
                                                                              switch (rc.resultCode) {
                                                                                  case 6:
                                                                                  case 5:
                                                                                      String message = "check:"
                                                                                              + rc.resultMessage;
                                                                                      DLOG.getInstance();
                                                                                      emailInput.requestFocus();
                                                                                      // Removes any registration link that an earlier 602
                                                                                      // reply attached, so a validation message is not
                                                                                      // tappable.
                                                                                      errorView.setOnClickListener(null);
                                                                                      showError(rc.resultMessage);
                                                                                      break;
                                                                                  case 0:
                                                                                      isValid = true;
                                                                                      showError("");
                                                                                      break;
                                                                                  default:
                                                                                      break;
                                                                              }
                                                                              // Only a code-0 result reaches the captcha request,
                                                                              // and the keyboard is hidden again just before it is
                                                                              // sent.
                                                                              if (isValid) {
                                                                                  CommonUtil.hideKeyboard((Activity) getContext());
                                                                                  AccountManager.getInstance().requestEmailCaptcha(
                                                                                                                                   getEmail(),
                                                                                                                                   ITypeDef.DM_GETCAPTCHA_INTENT.DM_GETCAPTCHA_INTENT_RESETPWD,
                                                                                                                                   captchaListener);
                                                                              }
                                                                          }
                                                                      });
                        
                    }
                }, 600);
                break;
        }
        
    }
    
    /**
     * Handles one captcha reply. It shows a loading dialog when the request starts and drops its
     * registration for 1009 once an answer comes.
     */
    private SimpleCallback captchaListener = new SimpleCallback() {
                                               
                                               // Holds the loading dialog opened by onEvent so that
                                               // onMessage can dismiss it; it is null until the
                                               // first onEvent.
                                               private LoadingDialog loadingDialog = null;
                                               
                                               @Override
                                               public void onEvent() {
                                                   TCAgent.onEvent(getContext(), "forgot_pw_email_next");
                                                   // A dialog left over from an earlier onEvent is
                                                   // dismissed before a new one is created, so repeated
                                                   // starts do not stack loading dialogs.
                                                   CommonUtil.dismissDialog(loadingDialog);
                                                   loadingDialog = new LoadingDialog(getContext());
                                                   loadingDialog.setSubtitle(RT.getString(R.string.dialog_loading));
                                                   loadingDialog.show();
                                                   
                                               }
                                               
                                               @Override
                                               public void onMessage(int what, final int errorCode, int arg2,
                                                       Object dataobj) {
                                                   // The reply code is reported as
                                                   // forgot_pw_email_status before any branch runs, so
                                                   // every code, including 0, is tracked.
                                                   EventTracker.trackError(getContext(),
                                                                           "forgot_pw_email_status", "",
                                                                           errorCode);
                                                   CommonUtil.dismissDialog(loadingDialog);
                                                   DLOG.getInstance();
                                                   // After this, later 1009 messages no longer reach
                                                   // this listener until it is registered again.
                                                   MessageDispatcher.getInstance().unregister(
                                                                                              1009,
                                                                                              this);
                                                   // 602 turns the error line into a tappable
                                                   // registration prompt. 0 shows the sent message and
                                                   // a confirm tip. Any other code shows AppHelper's
                                                   // message for that code, or login_wrong when that
                                                   // message is empty.
                                                   switch (errorCode) {
                                                       case 602:
                                                           errorView.setVisibility(View.VISIBLE);
                                                           String text = RT.getString(R.string.account_findpwd_email_unreg_prefix);
                                                           // text2 is the prefix followed by the suffix, so
                                                           // coloring from text.length() to text2.length()
                                                           // covers exactly the suffix. For example, a
                                                           // 10-character prefix and a 6-character suffix color
                                                           // characters 10 to 16.
                                                           String text2 = text
                                                                   + RT.getString(R.string.account_findpwd_email_unreg_suffix);
                                                           CommonUtil.setColoredText(getContext(), errorView, text2,
                                                                                     text.length(), text2.length(),
                                                                                     getContext().getResources().getColor(
                                                                                                                          R.color.global_warn),
                                                                                     false, 16);
                                                           errorView.setOnClickListener(new View.OnClickListener() {
                                                               
                                                               @Override
                                                               public void onClick(View v) {
                                                                   // The address is read when the prompt is tapped, so
                                                                   // if the user edited the field after the error
                                                                   // appeared, the edited address is the one passed.
                                                                   Navigator.openRegisterEmailCode((BaseActivity) getContext(),
                                                                                                   getEmail());
                                                               }
                                                           });
                                                           break;
                                                       case 0:
                                                           showError(RT.getString(R.string.account_email_sended));
                                                           // The error line shows the sent message underneath,
                                                           // and the confirm tip appears on top of it.
                                                           DialogHelper.showTitledTip(
                                                                                      getContext(),
                                                                                      RT.getString(R.string.global_tip),
                                                                                      RT.getString(R.string.login_resetpsw_email_sent),
                                                                                      RT.getString(R.string.global_got_it),
                                                                                      new TipDialogOneButton.OnConfirmListener() {
                                                                                          
                                                                                          @Override
                                                                                          public void onConfirm(
                                                                                                                  Dialog dialog) {
                                                                                              dialog.dismiss();
                                                                                              // This stores the field's raw text, not the trimmed
                                                                                              // getEmail value, and commits it before the activity
                                                                                              // finishes.
                                                                                              PreferenceStore.getInstance().putString(
                                                                                                                    "login_account",
                                                                                                                    emailInput.getText().toString());
                                                                                              PreferenceStore.getInstance().commit();
                                                                                              ((Activity) getContext()).finish();
                                                                                              ViewParam vp = new ViewParam();
                                                                                              Navigator.openLoginBg(
                                                                                                                    getContext(),
                                                                                                                    vp,
                                                                                                                    true);
                                                                                              
                                                                                          }
                                                                                      });
                                                           break;
                                                       default:
                                                           // For example, a code for which AppHelper returns no
                                                           // text shows login_wrong.
                                                           if (StringUtil.isEmpty(AppHelper.getErrorMessage(errorCode)))
                                                               showError(RT.getString(R.string.login_wrong));
                                                           else
                                                               showError(AppHelper.getErrorMessage(errorCode));
                                                   }
                                               }
                                           };
    
    /**
     * Returns the trimmed field text. The validation on submit, the captcha request and the
     * registration link all use it, so leading and trailing spaces never reach those calls.
     */
    private String getEmail() {
        return emailInput.getText().toString().trim();
    }
    
    /**
     * Required by TextWatcher. Only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
    
    /**
     * Only the exact login_name_null text is drawn in global_warn. Every other text, including the
     * empty string, is drawn in global_dmred. So clearing the line with "" also resets its color.
     */
    private void showError(String text) {
        if (!TextUtils.isEmpty(text) && text.equals(RT.getString(R.string.login_name_null)))
            errorView.setTextColor(getResources().getColor(R.color.global_warn));
        else
            errorView.setTextColor(getResources().getColor(R.color.global_dmred));
        errorView.setText(text);
    }
    
    /**
     * Validates the raw, untrimmed text after every edit and shows nextStep only for code 0,
     * hiding it with GONE otherwise. A leading space can therefore hide the button even though the
     * submit path would accept the trimmed address.
     */
    @Override
    public void afterTextChanged(Editable s) {
        DLOG.getInstance();
        String name = String.valueOf(s);
        ResultCode rc = AccountManager.validateEmail((Activity) getContext(), name);
        String resultMessage = "rc.resultCode:" + rc.resultCode;
        DLOG.getInstance();
        nextStep.setVisibility(rc.resultCode == 0 ? View.VISIBLE : View.GONE);
    }
    
}
