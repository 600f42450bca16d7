package com.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.ui.widget.callback.OnCheckStateListener;

/**
 * Row of tabs whose checked one is shown through its selected state. Children from the layout
 * get this host as click listener when inflated; tabs added later are given it by their caller
 * (setOnClickListener(tabHost)).
 */
public class ColorStyleTabHost extends LinearLayout implements View.OnClickListener {

	private OnCheckStateListener checkStateListener;

	private int checkedPosition = -1;

	public ColorStyleTabHost(Context context) {
		super(context);
	}

	public ColorStyleTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	public final void setOnCheckStateListener(OnCheckStateListener listener) {
		this.checkStateListener = listener;
	}

	/**
	 * Checks the tab at position and tells the listener, with byUser false.
	 */
	public final void setCheckedPosition(int position) {
		check(position, false);
	}

	/**
	 * Same as setCheckedPosition.
	 */
	public final void setChecked(int position) {
		check(position, false);
	}

	/**
	 * Same as setCheckedPosition.
	 */
	public final void setCheckedIndex(int position) {
		check(position, false);
	}

	public final int getCheckedPosition() {
		return checkedPosition;
	}

	private void check(int position, boolean byUser) {
		checkedPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		if (checkStateListener != null) {
			checkStateListener.onCheckStateChanged(position, byUser);
		}
	}

	@Override
	public void onClick(View v) {
		int position = indexOfChild(v);
		if (position >= 0) {
			check(position, true);
		}
	}
}
