/*
 * Data holder for one country or region entry. CountryListCell takes the first letter of shortName
 * to group rows under alphabet headers.
 */
package com.quavatro.ui.dialog.model;

/**
 * 国家信息
 */
public final class CountryInfo {
	/**
	 * 国家（地区）.
	 */
	public String name;

	/**
	 * 国家（地区）编号.
	 */
	public String codeName;
	
	/**
	 * 偏旁
	 */
	public String pName;
	
	/**
	 * 偏旁首字母.
	 */
	public String shortName;

	/**
	 * 是否被选中.
	 */
	public boolean isSelected = false;

	@Override
	public String toString() {
		return "CountryInfo [name=" + name + ", codeName=" + codeName + ", pName=" + pName + ", shortName=" + shortName
				+ ", isSelected=" + isSelected + "]";
	}

}
