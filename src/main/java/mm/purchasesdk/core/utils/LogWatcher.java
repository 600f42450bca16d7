package mm.purchasesdk.core.utils;

/**
 * Notes which app the purchase library runs for, so that its log lines can be told apart.
 */
public class LogWatcher {
	private static String mPackageName;
	private static String mAppId;

	public static void init(String packageName, String appId, String appKey) {
		mPackageName = packageName;
		mAppId = appId;
		LogUtil.d("LogWatcher", "package=" + mPackageName + ", appid=" + mAppId);
	}
}
