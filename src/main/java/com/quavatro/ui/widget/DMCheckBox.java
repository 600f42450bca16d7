package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class DMCheckBox extends ImageView implements Checkable {
	private boolean				checked;
	public String				label;
	private OnCheckedListener	listener;

	public DMCheckBox(Context ctx) {
		super(ctx);
		label = "";
	}

	public DMCheckBox(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		label = "";
	}

	public DMCheckBox(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		label = "";
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		// Makes the drawable's invalidations redraw this view.
		if (background != null)
			background.setCallback(this);
	}

	/**
	 * Sets the checked status of the check box.
	 * 
	 * @param checked
	 *            The new checked status
	 */
	@Override
	public void setChecked(boolean checked) {
		// Acts only on a real change, so repeated calls with the same value don't refresh the
		// drawable state.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			if (listener != null) {
				// OnCheckedListener declares no callback to notify
			}
		}
	}

	/**
	 * @see #setChecked(boolean)
	 */
	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Change the checked state of the view to the inverse of its current state
	 * 
	 */
	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Listener type for checked state changes; it declares no methods.
	 */
	public interface OnCheckedListener {
	}

	/**
	 * Adds state_checked to the drawable state while checked, so state-list drawables can show the
	 * checked look.
	 */
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, new int[] { android.R.attr.state_checked });
		}
		return drawableState;
	}

}
