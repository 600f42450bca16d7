/*
 * Text entry dialog: the constructor wires the title, editor, remaining-count and tip views and
 * shows the keyboard 300 ms later. Each text change recomputes remainingCount as maxLength minus
 * AppHelper.getStringWidth while the count view is visible. The save button shows a too-many-words
 * tip when remainingCount is negative, otherwise it hands the trimmed text, the dialog and
 * remainingCount to InputListener. Dismissing always hides the keyboard first.
 */
package com.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.ui.view.login.cell.NextStepCell;

/**
 * 输入框对话框
 */
public class InputDialog extends Dialog implements TextWatcher, View.OnClickListener {
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes the class and is
	 * shared by all instances.
	 */
	private static Handler mainHandler = new Handler();
	// 标题的文本
	private TextView titleText;

	private InputListener listener;
    private NextStepCell okButton;
	private EditText editText;
	// 左边剩余字数的字符
	private TextView leftCountText;

	// 输入内容最大长度
	private int maxLength;

	private Context context;

	// 底部提示文字
	private TextView tipText;

	/**
	 * Updated only in onTextChanged; it starts at 0.
	 */
	private int remainingCount;

	private ImageButton backButton;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public InputDialog(Context context) {
		super(context,R.style.input_dialog);
		this.context = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_input);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.edit);
		editText.addTextChangedListener(this);
		leftCountText = (TextView) findViewById(R.id.txt_leftcount);
		tipText = (TextView) findViewById(R.id.txt_tip);

		okButton = (NextStepCell) findViewById(R.id.oper);
        String save = RT.getString(R.string.global_save);
        okButton.setText(save);
        okButton.clearIcon();
        okButton.setOnClickListener(this);

		getWindow().setBackgroundDrawable(
				new ColorDrawable(context.getResources().getColor(
						R.color.global_background)));

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showKeyboard(getContext(), editText);

			}
		}, 300);

	}

	@Override
	public void dismiss() {

		CommonUtil.hideKeyboard(context, editText);

		super.dismiss();

	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public final void setTitleText(String title) {
		titleText.setText(title);
	}

	/**
	 * 设置输入框内容
	 * 
	 * @param content
	 */
	public final void setContent(String content, Object... flag) {
		// Called with no extra arguments, flag is an empty array, so the cursor goes to the end;
		// only an explicit null selects the whole text.
		if (content == null)
			content = "";
		editText.setText(content);
		editText.setSelection(content.length());

		if (flag == null)
			editText.setSelection(0, content.length());
	}

	/**
	 * 设置提示文字
	 * 
	 * @param text
	 */
	public final void setTipText(String text) {
		tipText.setText(text);
	}

	/**
	 * 设置文字输入的最大长度
	 * 
	 * @param maxLength
	 */
	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		// Shows the full limit as the remaining count until the first text change.
		leftCountText.setText(String.valueOf(this.maxLength));
	}

	/**
	 * 设置输入框最少行数
	 * 
	 * @param lines
	 */
	public final void setMinLines(int lines) {
		editText.setMinLines(lines);
	}

	/**
	 * 设置输入监听，即通过监听接口返回输入实质内容
	 * 
	 * @param listener
	 */
	public final void setListener(InputListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			// Both runnables have zero delay, so they run after this click returns, in posting
			// order: keyboard hide, then dismiss.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtil.hideKeyboard(context, editText);
				}
			}, 0);

			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					dismiss();
				}
			}, 0);

			break;
		}
		case R.id.oper: {
			// 输入内容的最大长度要限制
			if(remainingCount<0){
				DialogHelper.showOneButtonTip(context, RT.getString(R.string.userhome_edit_toomany_words_prefix)+this.maxLength+RT.getString(R.string.userhome_edit_toomany_words_suffix));
				return;
			}
			
			if (listener != null) {
				String content = editText.getText().toString().trim();
				// The dialog is not dismissed here; the listener receives the Dialog instance.
				listener.onInput(content, this, remainingCount);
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
		// While the count view is hidden, remainingCount keeps its last value, and the save check
		// uses that value.
		if (leftCountText.getVisibility() == View.VISIBLE) {
			remainingCount = this.maxLength - AppHelper.getStringWidth(s.toString());
			leftCountText.setText(String.valueOf(remainingCount));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 输入监听，当输入符合规定长度的时候触发
	 * 
	 */
	public static interface InputListener {
		void onInput(String text, Dialog dialog, int lengthLeft);
	}

}
