package mm.purchasesdk.core.ui;

/**
 * One product line of the purchase dialog: a label and its value, with their colours.
 */
public class ViewItemInfo {
	public String mID;
	public String mKey;
	public String mValue;
	public int mKeyColor = 0xFF818181;
	public int mValueColor = 0xFF000000;
}
