package mm.purchasesdk.core.utils;

import android.content.Context;

import mm.purchasesdk.fingerprint.IdentifyApp;

/**
 * Signatures for devices without the phone certificate client.
 */
public class SecurityUtils {

	/**
	 * The pad's SID signature: Base64 of the upper-case hex MD5 of
	 * "imei&imsi&outTradeId&appKey" (an empty outTradeId when none is given).
	 */
	public static String GetPadSidSignature(Context context, String outTradeId, String appKey) {
		StringBuilder sb = new StringBuilder(Global.getImei()).append("&")
				.append(Global.getImsi()).append("&")
				.append(outTradeId == null ? "" : outTradeId).append("&")
				.append(appKey == null ? "" : appKey);
		byte[] digest = IdentifyApp.md5digest(sb.toString());
		if (digest == null) {
			return "";
		}
		return IdentifyApp.base64encode(CommUtil.toHex(digest).getBytes());
	}
}
