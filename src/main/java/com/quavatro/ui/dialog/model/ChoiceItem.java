package com.quavatro.ui.dialog.model;

/**
 * Cells read texts[0] without a check, so texts needs at least one entry.
 */
public final class ChoiceItem {
	/**
	 * 选项文字.
	 * First and second string will be title and subtitle. 
	 */
	public String[] texts;
	
	/**
	 * Whether the item is checked.
	 */
	public boolean checked;

}
