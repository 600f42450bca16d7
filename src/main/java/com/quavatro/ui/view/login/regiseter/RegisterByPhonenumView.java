/*
 * Runs the phone branch of registration on top of PhonenumInputBaseView, which provides phoneEdit,
 * the area code, showError and checkResult. Every edit goes through the checkPhoneNumber override,
 * which shows the next-step cell only while AccountManager.validatePhone returns 0 for the area
 * code's expected length. Pressing next waits until ConnectionManager reports a usable network,
 * validates again, and asks AccountLogic whether the number exists. existsListener either sends
 * the user to find-password on error 906 or opens the phone code screen after staggered delays.
 */
package com.quavatro.ui.view.login.regiseter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.AccountLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.PvLogger;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.SilentNetworkCallback;
import com.quavatro.ui.dialog.ChooseCountryDialog;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.PhonenumInputBaseView;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class RegisterByPhonenumView extends PhonenumInputBaseView
		implements TextWatcher, View.OnClickListener, ChooseCountryDialog.OnCountrySelectedListener {

	/** 秘密条款 **/
	private TextView clauseText;
	/** 注册按钮 */
	private NextStepCell nextStepCell;
	/** 注册接口停靠 */
	public RegisterContainerView listener;
	private Button emailTabButton;

	public RegisterByPhonenumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegisterByPhonenumView(Context context) {
		super(context);
	}



	public final void setListener(RegisterContainerView listener) {
		this.listener = listener;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.register_phone;
	}

	@Override
	protected final void initViews() {
		super.initViews();
		clauseText = (TextView) findViewById(R.id.quavatro_secret_clause);
		clauseText.setOnClickListener(this);
		String header = RT.getString(R.string.login_register_to_agree);
		String content = header + "  " + RT.getString(R.string.login_quavatro_clause);
		CommonUtil.setColoredText(getContext(), clauseText, content, header.length(), content.length(),
				getResources().getColor(R.color.text_clause), false, 14);
		// This watcher is added after super.initViews, so the phone field already exists when it
		// is hooked up.
		phoneEdit.addTextChangedListener(this);

		nextStepCell = (NextStepCell) findViewById(R.id.oper);
		nextStepCell.setText(RT.getString(R.string.login_submit_and_getsmscode));
		nextStepCell.setOnClickListener(this);

		emailTabButton = (Button) findViewById(R.id.emailTab);
		emailTabButton.setOnClickListener(this);

		TCAgent.onEvent(getContext(),"signup_phone");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This view is passed to the country dialog as its OnCountrySelectedListener.
		case R.id.btn_country: {
			TCAgent.onEvent(getContext(),"signup_phone_region");
			ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) getContext());
			dialog.setOnCountrySelectedListener(this);
			dialog.show();
			break;
		}
		case R.id.quavatro_secret_clause:
			Navigator.openWebPage(getContext(), RT.getString(R.string.login_quavatro_clause), AppHelper.buildExpLevelUrl(RT.getString(R.string.url_quavatro_clause)));
			break;
		case R.id.emailTab: {
			if (listener != null) {
				listener.showEmailRegister();
			}
			break;
		}
		case R.id.oper: { // 下一步
			// All of the work runs inside onNetworkUsable. If the network is not usable, this
			// method does not log, validate or send anything.
			ConnectionManager.getInstance().handleRequest(1, new SilentNetworkCallback() {
				@Override
				public final void onNetworkUsable() {
					PvLogger.getInstance().record("03PA", "");
					String phoneNumber = getPhoneNumber();
					ResultCode phoneResult = AccountManager.validatePhone(getAreaCode(), phoneNumber,
							AppHelper.getPhoneNumberLength(getAreaCode()));
					if (checkResult(phoneResult)) {
						// The check is sent only for numbers that checkResult accepts. The request
						// is given the bare number without the area code.
						AccountLogic.checkPhoneExists(phoneNumber, existsListener);
					}
				}
			});
			break;
		}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		DLOG.log();
		checkPhoneNumber(String.valueOf(s));
	}

	@Override
	protected final void checkPhoneNumber(String s) {
		// The expected length is looked up for the current area code on every call. If the area
		// code changes, the same digits can flip between valid and invalid.
		ResultCode phoneResult = AccountManager.validatePhone(getAreaCode(), s, AppHelper.getPhoneNumberLength(getAreaCode()));
		boolean phoneValid = phoneResult.resultCode == 0;
		nextStepCell.setVisibility(phoneValid ? View.VISIBLE : View.GONE);
	}

	private BaseCallback existsListener = new BaseCallback() {

		private LoadingDialog loadingDialog = null;

		@Override
		public final void onError(int errcode, String errmsg, int id) {
			CommonUtil.dismissDialog(loadingDialog);
			DLOG.log();
			// With error 906, navigation to find-password is posted 300 ms later. It reads the
			// area code and number when it runs.
			if (906 == errcode) {
				postDelayed(new Runnable() {
					@Override
					public final void run() {
						// 进入找回密码界面
						Navigator.openFindPassword((BaseActivity) getContext(), getAreaCode(), getPhoneNumber());
					}
				}, 300);

			} else {
				// Unlike the email view, this shows the server's errmsg directly. It falls back to
				// operation_failure only when errmsg is empty.
				String errorMsg = TextUtils.isEmpty(errmsg) ? RT.getString(R.string.operation_failure) : errmsg;
				showError(errorMsg);
			}
		}

		@Override
		public final void onJson(JSONObject jo, int id) {
			CommonUtil.dismissDialog(loadingDialog);
			DLOG.log();
			if (jo != null) {
				// A null JSON reply does nothing. Otherwise next-step is hidden at 0 ms, the
				// keyboard at 300 ms, and the code screen opens at 600 ms with the area code and
				// number read at that moment, without validating them again.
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
						// 进入手机注册验证码填写界面
						Navigator.openRegisterPhone((BaseActivity) getContext(), getAreaCode(), getPhoneNumber());
					}
				}, 600);
			}
		}

		@Override
		public final void onStart() {
			// A fresh loading dialog is created for each request, and both the success and error
			// paths close it.
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setSubtitle(RT.getString(R.string.login_checking_phonenum));
			loadingDialog.show();
		}
	};
}
