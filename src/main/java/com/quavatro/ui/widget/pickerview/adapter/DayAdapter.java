package com.quavatro.ui.widget.pickerview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of one month, as given (DateUtils.getDaysInMonth: "1" to "28".."31").
 */
public class DayAdapter implements WheelAdapter {

	private final List<String> days;

	public DayAdapter(ArrayList<String> days) {
		this.days = days == null ? new ArrayList<String>() : days;
	}

	@Override
	public int getItemsCount() {
		return days.size();
	}

	@Override
	public String getItem(int index) {
		return days.get(index);
	}
}
