package com.quavatro.ui.widget.pickerview.adapter;

import java.util.Calendar;

/**
 * Years from 1975 (item 0) to the current year, as numeric strings.
 */
public class YearAdapter implements WheelAdapter {

	private static final int FIRST_YEAR = 1975;

	private final int lastYear;

	public YearAdapter() {
		lastYear = Calendar.getInstance().get(Calendar.YEAR);
	}

	@Override
	public int getItemsCount() {
		return lastYear - FIRST_YEAR + 1;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(FIRST_YEAR + index);
	}
}
