package mm.purchasesdk.core.auth;

import android.content.Context;

import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.fingerprint.CheckCert;
import mm.purchasesdk.fingerprint.MarkManager;

/**
 * Takes the licence out of a server reply and verifies it.
 */
public class AuthUtil {
	private static final String TAG = AuthUtil.class.getSimpleName();

	private static final String TAG_AUTH = "EncryptAuth";
	private static final String AUTH_ROOT = "<MM_User_Authorization";
	private static final String AUTH_SIGNATURE = "<SignatureValue>";

	/**
	 * The Base64 licence carried in the reply's EncryptAuth element, or null when there is none.
	 */
	public static String getEncryptAuth(String xml) {
		if (xml == null) {
			return null;
		}
		int start = xml.indexOf("<" + TAG_AUTH + ">");
		if (start < 0) {
			return null;
		}
		start += TAG_AUTH.length() + 2;
		int end = xml.indexOf("</" + TAG_AUTH + ">", start);
		if (end < 0) {
			return null;
		}
		return xml.substring(start, end).trim();
	}

	/**
	 * Returns 104 only for a licence that decodes, whose signature verifies against cert (SHA1 with
	 * RSA over the text from the MM_User_Authorization start tag up to SignatureValue), that was
	 * issued for this app, paycode and IMSI, and that is valid now. A verified licence is kept in
	 * the database when caching is on. Otherwise: 241 no licence, 242 it does not decode, 243 the
	 * signature does not verify, 262 it was issued for something else, 263 it is not valid now.
	 */
	public static int checkAuth(Context context, String auth, String cert, String orderId,
			MessengerInfo info) {
		if (auth == null || auth.trim().length() == 0) {
			return 241;
		}
		String authXml;
		Auth parsed;
		try {
			byte[] data = MarkManager.base64decode(auth.trim());
			authXml = new String(data, "UTF-8");
			parsed = AuthManager.parseAuth(data, "utf-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "base 64 decrypt license file failure", e);
			return 242;
		}
		if (parsed == null) {
			return 242;
		}

		int from = authXml.indexOf(AUTH_ROOT);
		int to = authXml.indexOf(AUTH_SIGNATURE);
		if (cert == null || cert.trim().length() == 0 || parsed.signatureValue == null
				|| from < 0 || to <= from) {
			LogUtil.e(TAG, "license cannot be verified");
			return 243;
		}
		int verify;
		try {
			verify = CheckCert.verifyWithCert(259, cert.trim().getBytes(),
					authXml.substring(from, to).getBytes("UTF-8"),
					parsed.signatureValue.trim().getBytes());
		} catch (Exception e) {
			LogUtil.e(TAG, "license verify failure", e);
			verify = 1;
		}
		if (verify != 0) {
			return 243;
		}

		if (!equalsText(parsed.appuid, info.getAppID())
				|| !equalsText(parsed.paycode, info.getPaycode())
				|| !equalsText(parsed.imsi, Global.getImsi())) {
			LogUtil.e(TAG, "license was issued for another app, paycode or user");
			return 262;
		}
		long now = System.currentTimeMillis();
		if (now < parsed.notBefore || now >= parsed.notAfter) {
			LogUtil.e(TAG, "license is not valid now");
			return 263;
		}

		if (Global.cacheEnabled()) {
			new DBProvider(context).saveAuth(info.getAppID(), info.getPaycode(), auth,
					parsed.notBefore, parsed.notAfter, orderId, Global.getImsi());
		}
		return 104;
	}

	private static boolean equalsText(String a, String b) {
		return a != null && b != null && a.trim().equals(b.trim());
	}
}
