package mm.purchasesdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Messenger;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.ui.UIConfig;

/**
 * State shared by the whole purchase library: the request lock, the device flags and identifiers,
 * the pay way chosen in the dialogs, screen values for the dialogs, and the server addresses.
 */
public class Global {

	/**
	 * The billing server (host:port). Read from the system property mm.purchasesdk.server, else
	 * from quavatro.server, else loopback port 8080.
	 */
	public static final String SERVER_SETTING = "mm.purchasesdk.server";
	private static final String APP_SERVER_SETTING = "quavatro.server";
	private static final String DEFAULT_SERVER = "127.0.0.1:8080";

	private static final String PATH_IAP = "/mmiap/iap";
	private static final String PATH_IAP_V3 = "/mmiap/iapv3";
	private static final String PATH_COPYRIGHT = "/mmiap/copyright";

	/**
	 * The request type being served: 0 init, 1 query, 2 order, 3 unsubscribe.
	 */
	public static int mCurrentRequest = -1;

	public static float mDensityDpi = 1.0f;
	public static int mScreenWidth = 480;
	public static int mScreenHeight = 800;

	private static boolean mLocked = false;
	private static int mLockId = -1;

	private static InnerPurchaseListener mInListener;
	private static Messenger mMessenger;

	private static boolean mIsMobile = false;
	private static boolean mIsCMCC = false;
	private static boolean mIsChangeToPad = false;
	private static boolean mNeedSMSCode = false;
	private static boolean mSmsBtnPassed = false;
	private static boolean mIsTradeIDQuery = false;
	private static boolean mCacheEnabled = true;

	private static String mImsi = "";
	private static String mImei = "";
	private static String mPhoneNum;
	private static String mOutTradeId;
	private static int mRetCode;

	/**
	 * "1" pays from the phone bill, "3" goes through the third-party page.
	 */
	private static String mPayway = "1";
	private static String mAllpayway;
	private static String mPrompMsg;
	private static String mPrompUrl;
	private static String mRedirectUrl;

	/**
	 * The trusted certificate that signs copyright declarations. None ships with the library, so a
	 * declaration does not verify.
	 */
	private static String mCert = "";

	/**
	 * Takes the lock for a request. Returns false while another request holds it.
	 */
	public static synchronized boolean lock(int id) {
		if (mLocked) {
			return false;
		}
		mLocked = true;
		mLockId = id;
		return true;
	}

	public static synchronized void unlock() {
		mLocked = false;
		mLockId = -1;
	}

	public static InnerPurchaseListener getInListener() {
		return mInListener;
	}

	public static void setInListener(InnerPurchaseListener listener) {
		mInListener = listener;
	}

	/**
	 * The client's messenger that receives the init, query and unsubscribe results. The host of
	 * the purchase service hands it in from the requesting message's replyTo; the library never
	 * sets it.
	 */
	public static Messenger getMessenger() {
		return mMessenger;
	}

	public static boolean isMobile() {
		return mIsMobile;
	}

	public static void setIsMobile(boolean isMobile) {
		mIsMobile = isMobile;
	}

	public static boolean isCMCC() {
		return mIsCMCC;
	}

	public static void setIsCMCC(boolean isCMCC) {
		mIsCMCC = isCMCC;
	}

	public static boolean getIsChangeToPad() {
		return mIsChangeToPad;
	}

	public static boolean isNeedSMSCode() {
		return mNeedSMSCode;
	}

	public static void setNeedSMSCode(boolean needSMSCode) {
		mNeedSMSCode = needSMSCode;
	}

	public static boolean getSmsBtnPassed() {
		return mSmsBtnPassed;
	}

	public static void setSmsBtnPassed(boolean passed) {
		mSmsBtnPassed = passed;
	}

	public static boolean getIsTradeIDQuery() {
		return mIsTradeIDQuery;
	}

	public static void setIsTradeIDQuery(boolean isTradeIDQuery) {
		mIsTradeIDQuery = isTradeIDQuery;
	}

	public static boolean cacheEnabled() {
		return mCacheEnabled;
	}

	public static void enableCache(boolean enabled) {
		mCacheEnabled = enabled;
	}

	public static String getImsi() {
		return mImsi;
	}

	public static void setImsi(String imsi) {
		mImsi = imsi == null ? "" : imsi;
	}

	public static String getImei() {
		return mImei;
	}

	public static void setImei(String imei) {
		mImei = imei == null ? "" : imei;
	}

	public static void setPhoneNum(String phoneNum) {
		mPhoneNum = phoneNum;
	}

	public static void setOutTradeId(String outTradeId) {
		mOutTradeId = outTradeId;
	}

	public static void setRetCode(int code) {
		mRetCode = code;
	}

	public static String getpayway() {
		return mPayway;
	}

	public static void setpayway(String payway) {
		mPayway = payway;
	}

	/**
	 * The pay-way switches sent by the auth reply, one character per way.
	 */
	public static String getAllpayway() {
		return mAllpayway;
	}

	public static void setAllpayway(String allpayway) {
		mAllpayway = allpayway;
	}

	public static String getPrompMsg() {
		return mPrompMsg;
	}

	public static void setPrompMsg(String prompMsg) {
		mPrompMsg = prompMsg;
	}

	public static void setPrompUrl(String prompUrl) {
		mPrompUrl = prompUrl;
	}

	public static String getRedirect_url() {
		return mRedirectUrl;
	}

	public static void setRedriect_url(String url) {
		mRedirectUrl = url;
	}

	public static String getCert() {
		return mCert;
	}

	/**
	 * The user type sent with an order: "1" for a phone paying with its SIM, "2" otherwise.
	 */
	public static String GetUserType() {
		return (mIsMobile && !mIsChangeToPad) ? "1" : "2";
	}

	/**
	 * A transaction id: the time to the second and six random digits.
	 */
	public static String generateTransactionID(String appId, String paycode) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		int random = new Random().nextInt(1000000);
		return time + String.format(Locale.US, "%06d", random);
	}

	private static String getServer() {
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || server.trim().length() == 0) {
			server = System.getProperty(APP_SERVER_SETTING, DEFAULT_SERVER);
		}
		return server.trim();
	}

	/**
	 * Query, unsubscribe and SMS code requests.
	 */
	public static String getURI(Context context) {
		return "http://" + getServer() + PATH_IAP;
	}

	/**
	 * Auth, billing and product info requests.
	 */
	public static String getURIV3(Context context) {
		return "http://" + getServer() + PATH_IAP_V3;
	}

	public static String getCopyrightURI() {
		return "http://" + getServer() + PATH_COPYRIGHT;
	}

	/**
	 * Host of the server the certificate client signs against (the billing server).
	 */
	public static String getMoServerIP() {
		String server = getServer();
		int colon = server.lastIndexOf(':');
		return colon < 0 ? server : server.substring(0, colon);
	}

	public static int getMoServerPort() {
		String server = getServer();
		int colon = server.lastIndexOf(':');
		if (colon < 0) {
			return 80;
		}
		try {
			return Integer.parseInt(server.substring(colon + 1));
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static DisplayMetrics getScreen(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * "WIFI", "GPRS" for a mobile data connection, or "" with no connection.
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return "GPRS";
	}

	public static String GetWifiSsid(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			if (info != null && info.getSSID() != null) {
				return info.getSSID();
			}
		} catch (Exception e) {
			LogUtil.e("Global", "cannot read wifi ssid", e);
		}
		return "";
	}

	/**
	 * The first IPv4 address that is not loopback, or "" when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("Global", "cannot read local ip", e);
		}
		return "";
	}

	/**
	 * Reads the screen for the dialogs: density, size and orientation, and the dialog, keyboard
	 * and result-area sizes derived from them (the images are drawn for a 480 px wide portrait
	 * screen).
	 */
	public static void initDialogParams(Context context) {
		DisplayMetrics dm = getScreen(context);
		mDensityDpi = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		UIConfig.isLandscape = mScreenWidth > mScreenHeight;
		UIConfig.mDialogWidth = mScreenWidth;
		UIConfig.mDialogHeight = mScreenHeight;
		int shortSide = Math.min(mScreenWidth, mScreenHeight);
		UIConfig.mRatio = shortSide / 480f;
		if (UIConfig.isLandscape) {
			UIConfig.mKeyBoardHeight = mScreenHeight * UIConfig.KEYBOARD_HEIGHT_H / 100000;
			UIConfig.mResultInfoLayoutHeight = mScreenHeight * UIConfig.RESULT_INFO_HEIGHT_H / 100000;
		} else {
			UIConfig.mKeyBoardHeight = mScreenHeight * UIConfig.KEYBOARD_HEIGHT_V / 100000;
			UIConfig.mResultInfoLayoutHeight = mScreenHeight * UIConfig.RESULT_INFO_HEIGHT_V / 100000;
		}
		UIConfig.initScaleBmp();
	}
}
