package com.quavatro.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.ui.widget.callback.OnCheckStateListener;

/**
 * Row of the room's three RoomTabButtons (chat, users, songs), taken from the layout. A tap or
 * selectTab checks one button and tells the listener.
 */
public class RoomTabHost extends LinearLayout implements View.OnClickListener {

	private OnCheckStateListener tabChangeListener;

	public RoomTabHost(Context context) {
		super(context);
	}

	public RoomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setOnClickListener(this);
			// The last button has no divider on its right.
			if (i == count - 1 && child instanceof RoomTabButton) {
				((RoomTabButton) child).hideRightLine();
			}
		}
		check(0);
	}

	public final void setOnTabChangeListener(OnCheckStateListener listener) {
		this.tabChangeListener = listener;
	}

	/**
	 * Checks the button at index and tells the listener.
	 */
	public final void selectTab(int index) {
		check(index);
		if (tabChangeListener != null) {
			tabChangeListener.onCheckStateChanged(index, true);
		}
	}

	public final void setTabText(int index, String text) {
		View child = getChildAt(index);
		if (child instanceof RoomTabButton) {
			((RoomTabButton) child).setTitle(text);
		}
	}

	private void check(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RoomTabButton) {
				((RoomTabButton) child).setChecked(i == index);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		if (index >= 0) {
			selectTab(index);
		}
	}
}
