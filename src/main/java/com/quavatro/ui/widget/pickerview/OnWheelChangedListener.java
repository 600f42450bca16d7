package com.quavatro.ui.widget.pickerview;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	void onChanged(DatePickerWheelView wheel, int oldValue, int newValue);
}
