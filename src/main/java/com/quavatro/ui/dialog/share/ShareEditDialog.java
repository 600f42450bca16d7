/*
 * Dialog for editing share text before it is sent to a target picked by shareType. getInstance
 * keeps one static dialog per activity. setShareInfo stores the content and type, sets the title
 * and fills the editor. Each edit updates a remaining-count label and enables the send view for
 * non-empty text. Pressing send hides the keyboard, dismisses the dialog and passes the edited
 * text to Weibo or QQ sharing through LogicManager.
 */
package com.quavatro.ui.dialog.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.logic.share2.LogicManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.wxapi.ShareContent;

public class ShareEditDialog extends Dialog implements
		android.text.TextWatcher, View.OnClickListener {

	/**
	 * One shared dialog. getInstance builds a new one when none exists or the existing one belongs
	 * to another activity. dismiss clears it, so the next call builds a new dialog for the new activity.
	 */
	public static ShareEditDialog instance = null;

	public static ShareEditDialog getInstance(Activity activity) {

		if (instance == null || instance.getOwnerActivity() != activity) {
			instance = new ShareEditDialog(activity);
		}

		return instance;
	}

	private ShareEditDialog(Activity activity) {
		super(activity, R.style.ShareEditDialogTheme);
		setOwnerActivity(activity);

		setContentView(R.layout.dialog_share_edit);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		leftCountView = (TextView) findViewById(R.id.txt_leftcount);
		editView = (EditText) findViewById(R.id.edit);
		editView.addTextChangedListener(this);
		operView = findViewById(R.id.oper);
		operView.setOnClickListener(this);

		// The keyboard opens for the editor 300 ms after the dialog is built; the call is posted
		// to a view's message queue, so it runs on the UI thread.
		leftCountView.postDelayed(new Runnable() {

			@Override
			public void run() {

				CommonUtil.showKeyboard(getOwnerActivity(), editView);
			}
		}, 300);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		instance = null;
	}

	private ImageButton		backButton;

	private TextView		titleView;

	private TextView		leftCountView;

	private EditText		editView;

	private View			operView;
	/**
	 * The counter shows 130 minus AppHelper.getStringWidth of the text, so it goes below zero once
	 * the width passes 130.
	 */
	private int				maxLength	= 130;

	private ShareContent	shareData;
	private int				shareType;

	/**
	 * Enabled state and background change together: the red color when enabled, the cell
	 * background color when disabled.
	 */
	private void setOperEnabled(boolean enable) {

		operView.setEnabled(enable);
		operView.setBackgroundColor(getOwnerActivity().getResources()
				.getColor(
						enable ? R.color.global_dmred
								: R.color.global_cell_background));
	}

	/**
	 * shareData must not be null because its desc is read. Types 1, 2 and 3 set a title, and any
	 * other type keeps the old one. Setting the editor text fires afterTextChanged, so the counter
	 * and send state update at once.
	 */
	public final void setShareInfo(ShareContent shareData, int shareType) {

		this.shareData = shareData;
		this.shareType = shareType;

		switch (shareType) {
		case 1:

			titleView.setText(R.string.share_send_sina_title);

			break;
		case 2:

			titleView.setText(R.string.share_send_qq_title);

			break;

		case 3:

			titleView.setText(R.string.share_send_fans_title);

			break;
		}

		editView.setText(shareData.desc);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:

			dismiss();
			break;

		case R.id.oper:

			// The dialog is dismissed before sharing starts, but shareData and shareType stay on
			// this object, so the code below can still read them.
			CommonUtil.hideKeyboard(getOwnerActivity(), editView);

			dismiss();

			switch (shareType) {
			case 1:

				String log = "begin:" + shareData.title;
				DLOG.a();

				StringBuilder builder = new StringBuilder();
				builder.append(editView.getText().toString());

				if (!builder.toString().contains("http://")) {

					if (TextUtils.isEmpty(shareData.suffix)) {
						shareData.suffix = "";
					}

					builder.append(shareData.suffix);

				}

				// Content type 6 passes targetUrl as the third argument; every other content type
				// passes the title.
				switch (shareData.contentType) {
				case 6:

					LogicManager.getInstance().getWeiboShare()
							.shareTextWeibo(getOwnerActivity(), builder.toString(), shareData.targetUrl);

					break;

				default:

					LogicManager.getInstance().getWeiboShare()
							.shareTextWeibo(getOwnerActivity(), builder.toString(), shareData.title);

					break;
				}

				break;

			case 2:

				// Qzone gets the title, target URL, edited text and suffix as separate arguments.
				LogicManager.getInstance().getQqLoginShare()
						.shareLinkToQzone(shareData.title, shareData.targetUrl, editView.getText().toString(), shareData.suffix, getOwnerActivity());

				break;

			case 5:

				// The edited text is written back into shareData.desc before the whole object goes
				// to the QQ client.
				shareData.desc = editView.getText().toString();
				LogicManager.getInstance().getQqLoginShare().shareToQqClient(getOwnerActivity(), shareData);

				break;

			}

			break;
		}
	}

	/**
	 * Only afterTextChanged reacts to edits; the other two TextWatcher callbacks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		DLOG.a();

		// Example: if getStringWidth returns 20, the label shows 110.
		leftCountView.setText(String.valueOf(maxLength
				- AppHelper.getStringWidth(String.valueOf(s))));

		String data = String.valueOf(s);

		// Empty text disables the send view; non-empty text makes it visible and enables it.
		if (StringUtil.isEmpty(data)) {
			setOperEnabled(false);
		} else {

			String lengthMessage = "afterTextChanged:length:" + data.length();
			DLOG.a();

			if (data.length() > 0) {
				operView.setVisibility(View.VISIBLE);
				setOperEnabled(true);
			} else {
				setOperEnabled(false);
			}
		}

	}

}
