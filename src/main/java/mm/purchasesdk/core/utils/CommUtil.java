package mm.purchasesdk.core.utils;

import mm.purchasesdk.fingerprint.IdentifyApp;

/**
 * Checks that a server reply was made with the app's key.
 */
public class CommUtil {
	private static final String TAG = CommUtil.class.getSimpleName();

	/**
	 * The reply's RespMd5 must equal the upper-case hex MD5 of "ReturnCode&randNum&appKey", taken
	 * from the same reply. A reply without RespMd5 or randNum fails.
	 */
	public static boolean checkResponse(String xml, String appKey) {
		if (xml == null || appKey == null) {
			return false;
		}
		String respMd5 = getTagText(xml, "RespMd5");
		String randNum = getTagText(xml, "randNum");
		String returnCode = getTagText(xml, "ReturnCode");
		if (respMd5 == null || randNum == null || returnCode == null) {
			LogUtil.e(TAG, "response carries no signature");
			return false;
		}
		byte[] digest = IdentifyApp.md5digest(returnCode + "&" + randNum + "&" + appKey);
		if (digest == null) {
			return false;
		}
		String expected = toHex(digest);
		boolean result = expected.equalsIgnoreCase(respMd5.trim());
		if (!result) {
			LogUtil.e(TAG, "response signature mismatch");
		}
		return result;
	}

	static String getTagText(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0) {
			return null;
		}
		start += tag.length() + 2;
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0) {
			return null;
		}
		return xml.substring(start, end);
	}

	static String toHex(byte[] value) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < value.length; i++) {
			int v = value[i];
			if (v < 0) {
				v += 256;
			}
			if (v < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}
}
