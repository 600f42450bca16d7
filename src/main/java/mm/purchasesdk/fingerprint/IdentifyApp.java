package mm.purchasesdk.fingerprint;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Stands in for the native app fingerprint library (app trust info, dynamic signature questions,
 * APK signature checks, password encryption and id-token verification), which is not shipped. The
 * fingerprint calls fail closed: no fingerprint, no signature that matches, no encrypted password,
 * no id-token verification value. Base64 and MD5 are plain computations and are done here.
 */
public class IdentifyApp {

	private static int mLastError = MarkManager.FINGERPRINT_INIT_FAILED;

	public static void init(Context context, String cpuAbi, int isDyn) {
		mLastError = MarkManager.FINGERPRINT_INIT_FAILED;
	}

	public static int getLastError() {
		return mLastError;
	}

	/**
	 * No trust information can be computed: an empty mark.
	 */
	public static byte[] getAppTrustInfo(String appid, String abi, String sessionId, String packagename) {
		mLastError = MarkManager.FINGERPRINT_INIT_FAILED;
		return new byte[0];
	}

	public static void gatherAppSignature(String sessionId, String appid, String packagename) {
		mLastError = MarkManager.FINGERPRINT_INIT_FAILED;
	}

	/**
	 * No answer to the dynamic question.
	 */
	public static String getAppSignature() {
		return null;
	}

	/**
	 * No signature of this APK can be read.
	 */
	public static String getSignature() {
		return null;
	}

	/**
	 * 0 when the stored signature matches this APK. With no readable signature nothing matches.
	 */
	public static int checkSignature(String signature) {
		return -1;
	}

	/**
	 * The password cannot be encrypted; null, so no request carries it.
	 */
	public static String encryptPassword(String password, String sessionId) {
		return null;
	}

	/**
	 * No verification value for the id token.
	 */
	public static String IdTokenService(byte[] idToken, String timeStamp, String result) {
		return null;
	}

	public static byte[] base64decode(String input) {
		if (input == null) {
			return null;
		}
		try {
			return Base64.decode(input, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String base64encode(byte[] input) {
		if (input == null) {
			return null;
		}
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	public static byte[] md5digest(String input) {
		if (input == null) {
			return null;
		}
		try {
			return MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
