package com.quavatro.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.DMEditText;

/**
 * Password entry page. It reads the account and captcha from the previous page's extras, and shows
 * the next button only while the password validates.
 */
public abstract class PasswordBaseView extends NavPage implements TextWatcher, View.OnClickListener {
    protected String accountName = ""; // 输入的手机号或邮箱
    protected String captcha = ""; // 输入的手机验证码
    
    protected DMEditText passwordInput;
    protected TextView titleText;
    protected ImageButton backButton;
    protected TextView errorText;
    protected NextStepCell nextButton;
    
    public PasswordBaseView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.inflateLayout(R.layout.register_set_password);
        // Bundle.getString returns null when a key is absent, so these fields can become null in
        // place of "".
        this.accountName = this.getViewParam().extras.getString("email_or_phonenum");
        this.captcha = this.getViewParam().extras.getString("captcha");
        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.titleText = (TextView) this.findViewById(R.id.title);
        // The title comes from the navigation parameters, not from the layout.
        this.titleText.setText(this.getViewParam().title);
        this.passwordInput = (DMEditText) this.findViewById(R.id.passwd);
        this.passwordInput.addTextChangedListener(this);
        this.passwordInput.enableClear();
        this.errorText = (TextView) this.findViewById(R.id.txt_errmsg);
        
        this.nextButton = (NextStepCell) this.findViewById(R.id.oper);
        this.nextButton.setOnClickListener(this);
        this.nextButton.setText(RT.getString(R.string.login_next));
        
        // The keyboard request is posted so it runs after onInit has finished building the page.
        this.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showKeyboard(getContext(), passwordInput);
			}
		}, 0);
    }
    
    /**
	 * 处理错误提示
	 * @return true 表示错误码为0，不需要做错误提示
	 */
	protected final boolean checkResult(ResultCode code) {
		boolean success = false;
		switch (code.resultCode) {
		case 0: // 校验成功
			success = true;
			this.showPasswordError("");
			break;
		case 7:
		case 8:
			String checkLog = "check:" + code.resultMessage;
			DLOG.debug();
			success = false;
			// Clearing the click listener stops an earlier error from staying clickable.
			this.errorText.setOnClickListener(null);
			this.showPasswordError(code.resultMessage);
			break;
		}
		return success;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		DLOG.debug();
		CharSequence oldpwd = s;
		// Validation runs on every edit. The cast requires this page to be hosted by an Activity.
		ResultCode code = AccountManager.validatePassword((Activity) this.getContext(), String.valueOf(oldpwd));
		boolean enabled = code.resultCode == 0;
		// The next button is hidden (GONE) until the validator returns 0, so an invalid password
		// cannot be submitted from here.
		this.nextButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	protected final void showPasswordError(String error) {
		// Only the exact password-null string gets the warning colour. All others, including "",
		// get red, and "" clears the text.
		if (!TextUtils.isEmpty(error) && error.equals(RT.getString(R.string.login_passwd_null))) {
			this.errorText.setTextColor(this.getResources().getColor(R.color.global_warn));
		} else {
			this.errorText.setTextColor(this.getResources().getColor(R.color.global_dmred));
		}
		this.errorText.setText(error);
	}
}
