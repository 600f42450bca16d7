package com.quavatro.ui.widget.pickerview.adapter;

/**
 * Months "1" (item 0) to "12".
 */
public class MonthAdapter implements WheelAdapter {

	@Override
	public int getItemsCount() {
		return 12;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(index + 1);
	}
}
