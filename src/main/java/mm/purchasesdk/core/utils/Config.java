package mm.purchasesdk.core.utils;

/**
 * Level-numbered logging used by the SMS code path: 0 debug, 1 warning, 2 error.
 */
public class Config {

	public static void printLog(int level, String tag, String msg) {
		printLog(level, tag, msg, null);
	}

	public static void printLog(int level, String tag, String msg, Throwable tr) {
		switch (level) {
		case 0:
			LogUtil.d(tag, msg);
			break;
		case 1:
			LogUtil.w(tag, msg);
			break;
		default:
			if (tr == null) {
				LogUtil.e(tag, msg);
			} else {
				LogUtil.e(tag, msg, tr);
			}
			break;
		}
	}
}
