/*
 * Drives a phone-number verification screen. On init it reads the area code and number from the
 * page extras, shows the keyboard after 300 ms, and after 600 ms asks the subclass's
 * sendVerifyCode to request an SMS code. Request outcomes come back through onRequestStart,
 * onFailure and onSuccess, keyed by request id: 1 for sending a code, 2 for checking one. A
 * successful send stores verifyCodeBean, which checkVerifyCode needs before it builds its check
 * request, and starts a background countdown that re-enables the resend button on the main thread.
 * Subclasses supply the sending, the next step and what follows a passed code.
 */
package com.quavatro.ui.view.login;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.analytics.EventTracker;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.weixin.callback.WxLoginCallback;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.view.login.regiseter.bean.CheckVerifyCodeBean;
import com.quavatro.ui.view.login.regiseter.bean.NexmoVerifyCodeBean;
import com.quavatro.ui.view.login.regiseter.task.CheckVerifyCodeTask;
import com.quavatro.ui.view.login.regiseter.task.GetVerifyCodeTask;
import com.quavatro.ui.widget.DMEditText;
import com.tendcloud.tenddata.TCAgent;

/**
 * 填写验证码的页面
 */
public abstract class RegisterValidatePhoneBase extends SwipeNavPage implements TextWatcher, View.OnClickListener, WxLoginCallback {

    protected TextView titleView;
    protected ImageButton backButton;

    protected DMEditText smsCodeEdit;
    protected Button getSmsCodeButton;
    protected Button emailTabButton;
    protected TextView errorMsgView;
    protected TextView phoneNumText;
    protected NextStepCell nextStepCell;

    protected String phoneNum = "";
    protected String areaCode = "";

    /**
     * Seconds left before a resend is allowed. Reset to 60 whenever countdownRunnable starts, and
     * decremented on the main thread by each tick that runnable posts.
     */
    protected int countdown = 60;// 重新发送倒计时(秒)
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    protected long validTime = 10*60*1000;// 验证码短信发送后10分钟有效
    /**
     * Stays -1 until a countdown first starts; it then holds the start time in epoch milliseconds.
     */
    protected long lastSendTime = -1; // 最后发送验证码短信的时间

    /**
     * Static, so every instance shares it. A no-argument Handler binds to the Looper of the thread
     * that loads this class, and the countdown posts all its view changes through it.
     */
    protected static Handler handler = new Handler();

    public RegisterValidatePhoneBase(Context context) {
        super(context);
    }

    /**
     * Runs on its own thread and ticks once per second for as long as the resend button stays
     * disabled. It also stops at once if the thread is interrupted.
     */
    protected Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            countdown = 60;
            lastSendTime = System.currentTimeMillis();
            // Any path that re-enables the button, such as smsCodeCallback or a failed send, ends
            // this loop at its next check.
            while (!getSmsCodeButton.isEnabled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                // The decrement happens inside the posted runnable, so this check sees the value
                // only after the main thread has run the earlier ticks. Starting from 60, the
                // button shows 60, 59 … 1 before switching back to the resend label.
                if (countdown <= 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getSmsCodeButton.setEnabled(true);
                            getSmsCodeButton.setText(RT.getString(R.string.login_resend));
                            // Stops listening for an incoming code once the window has run out.
                            // The type 2018 matches the one smsCodeCallback drops.
                            SmsCodeWatcher.unregisterObserver(getContext());
                            MessageDispatcher.getInstance().unregister(2018, smsCodeCallback);
                        }
                    });
                    break;
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getSmsCodeButton.setText(String.valueOf(countdown--) + RT.getString(R.string.login_second));
                        }
                    });
                }

            }
        }
    };

    protected NexmoVerifyCodeBean verifyCodeBean;

    /**
     * Receives an SMS code as a String body and fills it into the input. It then ends the waiting
     * state the same way an expired countdown does.
     */
    protected MessageCallback smsCodeCallback = new MessageCallback() {
        @Override
        public void onMessage(int msgType, int msgTag0, int msgTag1, Object msgBody) {
            smsCodeEdit.setText((String) msgBody);
            if (!TextUtils.isEmpty(String.valueOf(msgBody))) {
                // With the code filled in, TYPE_NULL keeps the keyboard from editing the field.
                smsCodeEdit.setInputType(InputType.TYPE_NULL);// 禁用键盘获取焦点事件
            }
            // Re-enabling the button also makes the countdown thread leave its loop.
            getSmsCodeButton.setEnabled(true);
            getSmsCodeButton.setText(RT.getString(R.string.login_resend));
            SmsCodeWatcher.unregisterObserver(getContext());
            MessageDispatcher.getInstance().unregister(2018, smsCodeCallback);
        };
    };

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(R.layout.register_validate_phonenum);

        // Both values come from the page extras under these keys and are later joined into the
        // number that sendNexmoVerifyCode sends.
        this.areaCode = getViewParam().extras.getString("phonenum_area_code");
        this.phoneNum = getViewParam().extras.getString("phonenum");
        DLOG.log();

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getViewParam().title);

        smsCodeEdit = (DMEditText) findViewById(R.id.sms);
        smsCodeEdit.addTextChangedListener(this);
        getSmsCodeButton = (Button) findViewById(R.id.getsmscode);
        getSmsCodeButton.setText(RT.getString(R.string.login_resend));
        getSmsCodeButton.setOnClickListener(this);
        phoneNumText = (TextView) findViewById(R.id.text_register_phonenum);
        emailTabButton = (Button) findViewById(R.id.emailTab);
        emailTabButton.setOnClickListener(this);
        errorMsgView = (TextView) findViewById(R.id.txt_errmsg);
        nextStepCell = (NextStepCell) findViewById(R.id.oper);
        nextStepCell.setOnClickListener(this);
        nextStepCell.setText(RT.getString(R.string.login_next));
        // The keyboard opens at 300 ms and the automatic send fires at 600 ms, after the layout is
        // in place. The automatic send passes needTip as false.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showKeyboard(getContext(), smsCodeEdit);
            }
        }, 300);

        // Automatically send the verification code
        postDelayed(new Runnable() {

            @Override
            public void run() {
                sendVerifyCode(areaCode, phoneNum,false);
            }
        }, 600);
    }

    /**
     * Only an exact match of the input-code tip is shown in the warning color. Every other
     * message, including an empty or null one, is shown in the red color.
     */
    protected final void showErrorMsg(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.equals(RT.getString(R.string.login_input_code_tip))) {
            errorMsgView.setTextColor(getResources().getColor(R.color.global_warn));
        } else {
            errorMsgView.setTextColor(getResources().getColor(R.color.global_dmred));
        }
        errorMsgView.setText(msg);
    }

    /**
     * 发送验证码
     */
    protected abstract void sendVerifyCode(String areaCode, String phoneNum, boolean needTip);

    @Override
    public final void onRequestStart(int requestId) {
        DLOG.log();
        // Request id 1 is the send request; disabling the button blocks further sends while it is
        // in flight.
        switch (requestId) {
            case 1:
                getSmsCodeButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFailure(int requestId) {
        // A failed send (id 1) re-enables the resend button, while a failed check (id 2) only
        // shows the wrong-code message.
        switch (requestId) {
            case 1:
                showErrorMsg(RT.getString(R.string.login_verifycode_failure));
                getSmsCodeButton.setEnabled(true);
                break;
            case 2:
                showErrorMsg(RT.getString(R.string.login_verifycode_wrong));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSuccess(Object result, int requestId) {
        switch (requestId) {
            case 1: {
                // The stored bean holds the request id that checkVerifyCode later needs.
                verifyCodeBean = (NexmoVerifyCodeBean) result;
                String logMsg = "nexmo请求回来的验证码:verifyCodeBean:"+String.valueOf(verifyCodeBean);
                DLOG.log();
                EventTracker.trackError(getContext(), "signup_phone_verify_status",
                        "", verifyCodeBean.status);
                // Status 0 means the code was sent: next step is enabled and the countdown thread
                // starts. Any other status lets the user resend right away.
                if (verifyCodeBean.status == 0) {
                    showErrorMsg(RT.getString(R.string.account_smscode_send_success));
                    getSmsCodeButton.setEnabled(false);
                    nextStepCell.setEnabled(true);
                    // 开始计时
                    new Thread(countdownRunnable, "getsmscode_hand").start();
                } else {
                    showErrorMsg(RT.getString(R.string.login_verifycode_failure));
                    getSmsCodeButton.setEnabled(true);
                }
                break;
            }
            case 2: {
                CheckVerifyCodeBean checkVerifyCodeBean = (CheckVerifyCodeBean) result;
                DLOG.log();
                // A check with status 0 still goes through AccountManager.validateCode on the
                // trimmed input. onVerifyPassed runs only if handleResultCode returns true.
                if (checkVerifyCodeBean.status == 0) {
                    String code = smsCodeEdit.getText().toString().trim();
                    getContext();
                    // 验证输入的验证码是否正确
                    ResultCode resultCode = AccountManager.validateCode(code);
                    if (handleResultCode(resultCode)){
                        onVerifyPassed();
                    }
                } else {
                    showErrorMsg(RT.getString(R.string.login_verifycode_wrong));
                }
                break;
            }
            default:
                break;
        }
    }

    protected abstract void onVerifyPassed();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        DLOG.log();
    }

    @Override
    public final void enter() {
        super.enter();
        afterEnter();
    }

    /**
     * Hook run at the end of enter(); subclasses that need a step there override it.
     */
    protected void afterEnter() {
    }

    @Override
    public void onClick(View v) {
        // The next-step cell and the resend button both route into the subclass's logic, while the
        // email tab opens the email registration page.
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity) getContext()).onBackPressed();
                break;
            case R.id.oper:
                onNextStep();
                break;
            case R.id.emailTab:
                Navigator.openRegisterPreviewDismiss((BaseActivity) getContext(), "REGISTER_EMAIL");
                break;
            case R.id.getsmscode:
                // A manual resend passes needTip as true, unlike the automatic send from onInit.
                sendVerifyCode(areaCode, phoneNum, true);
                break;
            default:
                break;
        }
    }

    protected abstract void onNextStep();

    /**
     * Code 0 clears the message and returns true. Codes 3 and 4 focus the input, drop any click
     * handler on the error view, and show resultMessage. Any other code returns false and leaves
     * the screen unchanged.
     */
    protected final boolean handleResultCode(ResultCode result) {
        boolean isSmsCodeValid = false;
        switch (result.resultCode) {
            case 0:
                showErrorMsg("");
                isSmsCodeValid = true;
                break;
            case 3:
            case 4:
                smsCodeEdit.requestFocus();
                String logMsg = "check:"+result.resultMessage;
                DLOG.log();
                errorMsgView.setOnClickListener(null);
                showErrorMsg(result.resultMessage);
                break;
            default:
                break;
        }
        return isSmsCodeValid;
    }

    protected final void checkVerifyCode() {
        CheckVerifyCodeTask checkVerifyCodeTask = new CheckVerifyCodeTask(getContext());
        checkVerifyCodeTask.setListener(this);
        // With no successful send yet, verifyCodeBean is null and the check is skipped without any
        // message.
        if (verifyCodeBean == null) {
            return;
        }
        if (verifyCodeBean.status != 0) {
            showErrorMsg(RT.getString(R.string.login_verifycode_failure));
            return;
        }

        // The code is trimmed before it is sent, the same way onSuccess trims it for local
        // validation. The task runs on the shared GetVerifyCodeTask executor, and its outcome
        // returns through this page's listener methods.
        String code = smsCodeEdit.getText().toString().trim();
        String url = "https://api.nexmo.com/verify/check/json?api_key=YOUR_API_KEY&api_secret=YOUR_API_SECRET&request_id="
                + verifyCodeBean.requestId + "&code=" + code;
        checkVerifyCodeTask.executeOnExecutor(GetVerifyCodeTask.executor, new String[]{url});
    }

    protected final void sendNexmoVerifyCode(String areaCode, String phoneNum,boolean needTip) {
        // needTip picks the analytics event name: true records a signup verification, false a
        // forgotten-password one.
        if (needTip) {
            TCAgent.onEvent(getContext(),"signup_phone_verify");
        } else {
            TCAgent.onEvent(getContext(),"forgot_pw_phone_verify");
        }
        DLOG.log();
        GetVerifyCodeTask getCodeTask = new GetVerifyCodeTask(getContext());
        getCodeTask.setListener(this);
        // The plus sign is stripped and the area code is prefixed to the number, so "+86" and
        // "13800000000" become "8613800000000".
        String url = "https://api.nexmo.com/verify/json?api_key=YOUR_API_KEY&api_secret=YOUR_API_SECRET&number="
            + areaCode.replace("+", "") + phoneNum + "&brand=SampleBrand";
        DLOG.log();
        getCodeTask.executeOnExecutor(GetVerifyCodeTask.executor, new String[]{url});
    }
}
