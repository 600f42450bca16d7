/*
 * Title bar that gives its base class a layout id and a view setup hook. The setup hook finds the
 * back button and title text and registers this view as the back button's click listener. A back
 * click is forwarded to the hosting activity's onBackPressed.
 */
package com.quavatro.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.StringUtil;

public class TitleBar extends CustomBaseViewLinear implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleView;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.title_bar;
	}

	@Override
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		backButton.setOnClickListener(this);
	}

	public final void setTitle(String title) {
		// Titles that fail StringUtil.isNotEmpty leave the current text in place.
		if (StringUtil.isNotEmpty(title)) {
			titleView.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((Activity) getContext()).onBackPressed();
			break;
		default:
			break;
		}
	}

}
