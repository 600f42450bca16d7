package mm.purchasesdk.core.utils;

import android.util.Log;

/**
 * Logging of the purchase library. Debug and warning lines are written only while debugging is on
 * (see readDebugConfig); errors are always written.
 */
public class LogUtil {
	public static final String LOG_TAG = "MMIAP";

	/**
	 * Level handed to the fingerprint module when it starts.
	 */
	public static final int LOG_ON_LEVEL = 1;

	private static boolean mDebug = false;

	/**
	 * Debugging follows the platform's loggable setting for the MMIAP tag (setprop log.tag.MMIAP
	 * DEBUG).
	 */
	public static void readDebugConfig() {
		mDebug = Log.isLoggable(LOG_TAG, Log.DEBUG);
	}

	public static void d(String tag, String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (mDebug) {
			Log.w(LOG_TAG, "[" + tag + "] " + msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(LOG_TAG, "[" + tag + "] " + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(LOG_TAG, "[" + tag + "] " + msg, tr);
	}
}
