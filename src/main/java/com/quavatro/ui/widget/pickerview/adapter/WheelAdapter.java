package com.quavatro.ui.widget.pickerview.adapter;

/**
 * Items of a picker wheel, as text.
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
