package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

/**
 * Bottom tab bar of the main page. Each direct child is one tab, in page order (0 hall, 1
 * discovery, 2 messages, 3 me); the checked tab is shown through its selected state. A TextView
 * with id unread_count anywhere inside the bar is the unread badge.
 */
public class DMMainTabHost extends LinearLayout implements View.OnClickListener {

	private OnCheckStateListener checkStateListener;

	private TextView unreadView;

	private int checkedPosition = -1;

	public DMMainTabHost(Context context) {
		super(context);
	}

	public DMMainTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
		unreadView = (TextView) findViewById(R.id.unread_count);
		setUnreadCount(0);
	}

	public final void setOnCheckStateListener(OnCheckStateListener listener) {
		this.checkStateListener = listener;
	}

	/**
	 * Checks the tab at position without a user action: the listener hears byUser false.
	 */
	public final void setCheckedPosition(int position) {
		check(position);
		if (checkStateListener != null) {
			checkStateListener.onCheckStateChanged(position, false);
		}
	}

	public final int getCheckedPosition() {
		return checkedPosition;
	}

	/**
	 * A count above 0 shows the badge with the number; 0 or less hides it.
	 */
	public final void setUnreadCount(int count) {
		if (unreadView == null) {
			return;
		}
		if (count > 0) {
			unreadView.setText(String.valueOf(count));
			unreadView.setVisibility(View.VISIBLE);
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}

	private void check(int position) {
		checkedPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		int position = indexOfChild(v);
		if (position < 0) {
			return;
		}
		check(position);
		// A tap is the user's choice: the listener hears byUser true.
		if (checkStateListener != null) {
			checkStateListener.onCheckStateChanged(position, true);
		}
	}
}
