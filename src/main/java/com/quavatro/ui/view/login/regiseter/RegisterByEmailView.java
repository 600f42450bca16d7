/*
 * Runs the email branch of registration. Each edit of the email field re-runs
 * AccountManager.validateEmail, and the next-step cell is shown only while the result code is 0.
 * Pressing next validates again and sends HTTP request 4017 with the email as "name" through
 * emailExistsListener. A non-null JSON reply leads, after staggered delays, to the email code
 * screen. Error 601 turns the error line into a clickable link that requests a reset-password
 * email captcha. captchaListener then offers a way to log in with the existing account. The phone
 * tab hands control back to RegisterContainerView.
 */
package com.quavatro.ui.view.login.regiseter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.jni.ITypeDef;
import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMEditText;

import org.json.JSONObject;

/**
 * The view acts as its own text watcher and click handler for the email field, the clause text,
 * the phone tab and the next-step cell.
 */
public class RegisterByEmailView extends CustomBaseViewLinear implements
		TextWatcher, View.OnClickListener {

	/** 邮件名 **/
	private DMEditText emailInput;
	/** 提示信息 **/
	private TextView errorText;
	/** 下一步 **/
	private NextStepCell nextStepCell;
	/** 秘密条款 **/
	private TextView clauseText;
	/** 注册接口停靠 */
	public RegisterContainerView listener;
	private Button phoneTabButton;

	public RegisterByEmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegisterByEmailView(Context context) {
		super(context);
	}

	/**
	 * The listener may stay null. In that case a tap on the phone tab does nothing.
	 */
	public final void setListener(RegisterContainerView listener) {
		this.listener = listener;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.register_email;
	}

	@Override
	protected final void initViews() {
		clauseText = (TextView) findViewById(R.id.quavatro_secret_clause);
		clauseText.setOnClickListener(this);
		// The colored span runs from header.length() to content.length(), so it covers the two
		// spaces and the clause name. For example, a 10-character header and an 8-character clause
		// give a 20-character string colored from index 10 to 20.
		String header = RT.getString(R.string.login_register_to_agree);
		String content = header + "  "
				+ RT.getString(R.string.login_quavatro_clause);
		CommonUtil.setColoredText(getContext(), clauseText, content,
				header.length(), content.length(), getResources().getColor(
						R.color.text_clause), false, 14);
		emailInput = (DMEditText) findViewById(R.id.emailname);
		emailInput.enableClear();
		emailInput.addTextChangedListener(this);
		emailInput.requestFocus();
		errorText = (TextView) findViewById(R.id.txt_errmsg);

		phoneTabButton = (Button) findViewById(R.id.phoneTab);
		phoneTabButton.setOnClickListener(this);

		nextStepCell = (NextStepCell) findViewById(R.id.oper);
		nextStepCell.setText(RT.getString(R.string.login_next));
		nextStepCell.setOnClickListener(this);

		// 显示自动弹出键盘
		postDelayed(new Runnable() {
			@Override
			public final void run() {
				// The keyboard call is posted with zero delay, so it runs from the view's message
				// queue after initViews has returned instead of inline.
				CommonUtil.showKeyboard(getContext(), emailInput);
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quavatro_secret_clause:
			Navigator.openWebPage(getContext(),RT.getString(R.string.login_quavatro_clause), AppHelper.buildExpLevelUrl(RT.getString(R.string.url_quavatro_clause)));
			break;
		case R.id.phoneTab: {
			if (listener != null) {
				listener.showPhoneRegister();
			}
			break;
		}
		case R.id.oper: { // 下一步
			// getEmail trims the text before it is validated and sent. The request goes out only
			// when checkResult accepts the result. The HTTP call passes the "name" parameter
			// encoded by Params.toUrlString.
			String name = getEmail();
			ResultCode nameResult = AccountManager.validateEmail(
					(Activity) getContext(), name);
			if (checkResult(nameResult)) {// 用户名验证成功
				BaseCallback bc = emailExistsListener;
				Params params = new Params();
				params.put("name", name);
				String logMessage = "usernameExsists:param:" + params.toUrlString();
				DLOG.log();
				HttpClient2.getInstance().get(4017,
						params.toUrlString(), bc);
			}
			break;
		}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void showError(String error) {
		// The warn color is used only when the message equals the login_name_null string. Every
		// other message, including the empty string used to clear the line, is shown in dmred.
		if (!TextUtils.isEmpty(error)
				&& error.equals(RT.getString(R.string.login_name_null))) {
			errorText.setTextColor(getResources().getColor(
					R.color.global_warn));
		} else {
			errorText.setTextColor(getResources().getColor(
					R.color.global_dmred));
		}
		errorText.setText(error);
	}

	private boolean checkResult(ResultCode validateResult) {
		boolean isValidName = false;
		// Result code 0 clears the error and returns true. Code 5 shows the empty-email text. Code
		// 6 shows the validator's own message and puts focus back on the field. Any other code
		// returns false and leaves the error line unchanged.
		switch (validateResult.resultCode) {
		case 0:
			showError("");
			isValidName = true;
			break;

		case 5:// 邮箱为空
			showError(RT.getString(R.string.login_empty_email));
			break;
		case 6:
			showError(validateResult.resultMessage);
			emailInput.requestFocus();
			break;
		}
		return isValidName;
	}

	private String getEmail() {
		return emailInput.getText().toString().trim();
	}

	@Override
	public void afterTextChanged(Editable s) {
		DLOG.log();
		// The raw text is validated here without trimming, unlike getEmail. Any non-zero result
		// removes the next-step cell from the layout with GONE.
		String name = String.valueOf(s);
		ResultCode nameResult = AccountManager.validateEmail((Activity) getContext(), name);
		boolean nameValid = nameResult.resultCode == 0;
		nextStepCell.setVisibility(nameValid ? View.VISIBLE : View.GONE);
	}

	private BaseCallback emailExistsListener = new BaseCallback() {

		// The dialog stays null until onStart creates it, and a new one is made for each request.
		private LoadingDialog loadingDialog = null;

		@Override
		public final void onError(int errcode, String errmsg, int id) {
			CommonUtil.dismissDialog(loadingDialog);
			DLOG.log();
			// The coloring starts at prefix.length(), so only the suffix is highlighted, at text
			// size 16.
			if (601 == errcode) {
				errorText.setVisibility(View.VISIBLE);
				String prefix = RT
						.getString(R.string.login_name_exist_prefix);
				String suffix = RT
						.getString(R.string.login_name_exist_suffix);
				String str = prefix + suffix;
				CommonUtil.setColoredText(getContext(), errorText, str
						, prefix.length(), str.length(), getContext()
								.getResources()
								.getColor(R.color.global_warn),false, 16);
				errorText.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// getEmail is read when the link is tapped, not when the error arrives. An
						// edit made in between therefore changes the address that receives the
						// captcha.
						AccountManager.getInstance()
								.requestEmailCaptcha(
										getEmail(),
										ITypeDef.DM_GETCAPTCHA_INTENT.DM_GETCAPTCHA_INTENT_RESETPWD,
										captchaListener);
					}
				});
			} else {
				// The message comes from mapping errcode through AppHelper. The server's errmsg is
				// not shown, and an empty mapping falls back to login_operfail_retry.
				String errorMsg = AppHelper
						.getErrorMessage(errcode);
				if (StringUtil.isEmpty(errorMsg)) {
					errorMsg = RT
							.getString(R.string.login_operfail_retry);
				}
				showError(errorMsg);
			}
		}

		@Override
		public final void onJson(JSONObject jo, int id) {
			CommonUtil.dismissDialog(loadingDialog);
			DLOG.log();
			// A null JSON reply does nothing. Otherwise three steps are posted at 0, 300 and 600
			// ms: hide next-step, hide the keyboard, then navigate.
			if (jo != null) {
				postDelayed(new Runnable() {
					@Override
					public final void run() {
						nextStepCell.setVisibility(View.INVISIBLE);
					}
				}, 0);
				postDelayed(new Runnable() {
					@Override
					public final void run() {
						// 隐藏键盘
						CommonUtil.hideKeyboard((Activity) getContext());
					}
				}, 300);
				postDelayed(new Runnable() {
					@Override
					public final void run() {
						// 进入邮件注册验证码填写界面
						String name = getEmail();
						// The email is read and validated again when the 600 ms step runs. If the
						// field was edited into an invalid value in the meantime, the error is
						// shown and no navigation happens.
						ResultCode nameResult = AccountManager.validateEmail(
								(Activity) getContext(), name);
						if (checkResult(nameResult)) {// 用户名验证成功
							Navigator.openRegisterEmailCode((BaseActivity) getContext(), name);
						}
					}
				}, 600);
			}
		}

		@Override
		public final void onStart() {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setSubtitle(RT
					.getString(R.string.login_checking_email));
			loadingDialog.show();
		}
		
	};

	private SimpleCallback captchaListener = new SimpleCallback() {
		@Override
		public final void onMessage(int what, int errorCode, int arg2, Object dataobj) {
			DLOG.log();
			// The listener unregisters from 1009 on its first reply.
			MessageDispatcher.getInstance().unregister(1009, this);
			// The fallback text here is global_oper_failure, not the login_operfail_retry used
			// elsewhere.
			if (errorCode != 0) {
				/** 网络操作失败。 */
				if (StringUtil.isEmpty(AppHelper
						.getErrorMessage(errorCode))) {
					showError(RT
							.getString(R.string.global_oper_failure));
				} else {
					showError(AppHelper
							.getErrorMessage(errorCode));
				}
			} else {
				// On success, a tip dialog waits for confirmation. Only then does the login screen
				// open, carrying the current email as data and "accountexists" as type.
				DialogHelper
						.showOneButtonTipWithListener(
								getContext(),
								RT.getString(R.string.account_psw_email_sended),
								new TipDialogOneButton.OnConfirmListener() {
									@Override
									public final void onConfirm(Dialog dialog) {
										ViewParam param = new ViewParam(RT
												.getString(R.string.account_name_has));
										param.data = getEmail();
										param.type = "accountexists";
										Navigator.openLoginWithParam(
												getContext(), param);
									}
								});
			}
		}

		// No loading dialog is shown while the captcha request is in flight.
		@Override
		public final void onEvent() {

		}
	};

}
