package mm.purchasesdk.core.billing;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.ui.ViewItemInfo;

/**
 * The product lines shown in the purchase dialog, in the order the server sent them, with the
 * product type and the bound phone number.
 */
public class ProductInfo {
	private int mProductType;
	private String mMobilePhone;
	private ArrayList<String> mInfoKey = new ArrayList<String>();
	private HashMap<String, ViewItemInfo> mInfo = new HashMap<String, ViewItemInfo>();

	public void setProductType(Integer productType) {
		mProductType = productType;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}

	/**
	 * Keys in display order. A repeated key keeps its first place.
	 */
	public void addKey(String key) {
		if (!mInfoKey.contains(key)) {
			mInfoKey.add(key);
		}
	}

	public void addValue(String key, ViewItemInfo value) {
		mInfo.put(key, value);
	}

	public ArrayList<String> getInfoKey() {
		return mInfoKey;
	}

	public HashMap<String, ViewItemInfo> getInfo() {
		return mInfo;
	}
}
