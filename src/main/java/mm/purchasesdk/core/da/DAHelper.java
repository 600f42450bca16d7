/*
 * Builds "@@"-separated statistics records for payment events and sends them through
 * MobileAgent.onEventRT. All state is static and shared by every caller. mCurrentStytle picks both
 * the event name (getStytle) and the record layout (createData). mStartTime and mStopTime hold
 * second-resolution timestamps set by setStartTime and setStopTime. Callers set mCurrentStytle and
 * the timestamps before onEventRT, while onEventOpt sets ACTION itself.
 */
package mm.purchasesdk.core.da;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;

import mm.purchasesdk.core.MobileAgent;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;

/**
 * DA统计实现
 * @ClassName: DAHelper
 */
public class DAHelper {
	/**
	 * Values for mCurrentStytle; each one selects an event name in getStytle and a field layout in
	 * createData.
	 */
	public static final int INIT = 1;
	public static final int AUTH = 2;
	public static final int BILL = 3;
	public static final int ACTION = 4;
	
	/**
	 * Timestamps in whole seconds since the epoch, 0 until set or after resetTime; they are
	 * written as the last two fields of INIT, AUTH and BILL records.
	 */
	private static long mStartTime = 0;
	private static long mStopTime  = 0;
	private static long mDuration  = 0;
	/**
	 * Starts at -1, which getStytle maps to "_pay_logaction" and for which createData returns
	 * "unknown".
	 */
	public static int mCurrentStytle = -1;
	
	/**
	 * Action codes passed as the action argument of onEventOpt and appended as the last field of
	 * an ACTION record; the phone_ names use the 1000s and the pad_ names the 2000s.
	 */
	public static int phone_pay_back = 1001;
	public static int phone_pay_OK = 1002;
	public static int phone_pay_success_back = 1003;
	public static int phone_pay_success_ok = 1004;
	public static int phone_pay_fail_back = 1005;
	public static int phone_pay_fail_OK = 1006;
	public static int phone_pay_fail_rebuy = 1007;
	public static int phone_pay_pwd_back = 1008;
	public static int phone_pay_pwd_ok = 1009;
	public static int phone_pay_vf_back = 1010;
	public static int phone_pay_vf_ok = 1011;
	public static int phone_pay_vf_reflush = 1012;
	public static int phone_pay_Picvf_back = 1013;
	public static int phone_pay_Picvf_ok = 1014;
	public static int phone_pay_Picvf_reflush = 1015;
	
	public static int pad_pay_first_back = 2001;
	public static int pad_pay_first_ok = 2002;
	public static int pad_pay_first_get = 2003;
	public static int pad_pay_nofirst_somequest_back = 2004;
	public static int pad_pay_nofirst_somequest_ok = 2005;
	public static int pad_pay_nofirst_somequest_change = 2006;
	public static int pad_pay_nofirst_somequest_get = 2007;
	public static int pad_pay_nofirst_somequest_cantsee = 2008;
	public static int pad_pay_nofirst_noquest_back = 2009;
	public static int pad_pay_nofirst_noquest_ok = 2010;
	public static int pad_pay_nofirst_noquest_change = 2011;
	public static int pad_pay_nofirst_noquest_get = 2012;
	public static int pad_pay_success_nofirst_no_quest_done_back = 2013;
	public static int pad_pay_success_nofirst_no_quest_done_couninue = 2014;
	public static int pad_pay_success_nofirst_no_quest_done_change = 2015;
	public static int pad_pay_done = 2016;
	public static int pad_pay_back = 2017;
	public static int pad_pay_success_back = 2018;
	public static int pad_pay_success_ok = 2019;
	public static int pad_pay_fail_back = 2020;
	public static int pad_pay_fail_ok = 2021;
	
	private Context mContext;
	
	
	/**
	 * ACTION and every unmatched value, including the initial -1, fall through to the default
	 * "_pay_logaction".
	 */
	private static String getStytle() {
		String style = "unknown";
		switch(mCurrentStytle) {
		case INIT:
			style = "_pay_init";
			break;
		case AUTH:
			style = "_pay_auth";
			break;
		case BILL:
			style = "_pay_pay";
			break;
		default:
			style = "_pay_logaction";
			break;
		}
		return style;
	}
	
	public static long getStartTime() {
		 return mStartTime;
	}
	
	public static void setStartTime() {
		// Integer division drops the milliseconds, so 5,999 ms after a whole second still counts
		// as that second.
		mStartTime = Calendar.getInstance().getTimeInMillis()/1000;
	}
	
	public static long getStopTime() {
		return mStopTime;
	}
	
	public static void setStopTime() {
		mStopTime  = Calendar.getInstance().getTimeInMillis()/1000;
	}
	
	/**
	 * Recomputed from the stored timestamps on every call, so a value given to setDuration is
	 * overwritten here; with only setStartTime called, the result is 0 minus the start, a negative
	 * number.
	 */
	public static long getDuration() {
		mDuration = mStopTime - mStartTime;
		return mDuration;
	}
	
	public static void setDuration(int delta) {
		mDuration = delta;
	}
	
	public static void resetTime() {
		mDuration  = 0;
		mStartTime = 0;
		mStopTime  = 0;
	}
	
	public static void onEventRT(Context context, MessengerInfo info) {
		// Uses whatever mCurrentStytle the caller left; action is 0, which only the ACTION layout
		// would include.
		MobileAgent.onEventRT(context, getStytle(), createData(context, info, 0));
	}
	
	//action log use this method
	public static void onEventOpt(Context context, MessengerInfo info, int action) {
		// Setting ACTION here keeps the event name and layout consistent, and it stays set for
		// later onEventRT calls until a caller changes it.
		mCurrentStytle = ACTION;
		MobileAgent.onEventRT(context, getStytle(), createData(context, info, action));
	}
	
	/**
	 * Reads every field from info, the device and Global up front, then joins only the subset for
	 * mCurrentStytle with "@@": 15 fields for INIT, 16 for AUTH and BILL (same layout), 14 for
	 * ACTION, and "unknown" for any other value. A null string is written as "null" by
	 * concatenation.
	 */
	public static String createData(Context context, MessengerInfo info, int action) {
		String appID = info.getAppID();
		String paycode = info.getPaycode();
		String ordercount = String.valueOf(info.getOrderCount());
		String traceID = info.getTradeID();
		String result = String.valueOf(info.getResult());
		String packageName = info.getPackageName();
		// Falls back to the running app's package name when info carries none.
		if(packageName == null) {
			packageName = Global.getPackageName(context);
		}
		String version = info.getVersion();
		String channelID = info.getChannelID();
		String channelVersion = info.getChannelID();
		String imsi = Global.getImsi();
		String imei = Global.getImei();
		String hdType = android.os.Build.MODEL;
		String programID = info.getProgramID();
		String cellID = android.os.Build.VERSION.RELEASE;
		// Width and height joined with "*", e.g. "720*1280".
		String screen = Global.getScreen(context).widthPixels+"*"+Global.getScreen(context).heightPixels;
		String localIP = Global.getLocalIpAddress();
		String PackVersion = "";
		// If the lookup fails PackVersion stays "", so the ACTION record keeps the same field
		// count.
		try {
			PackVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String networkType = Global.getNetWorkType(context);
		String wifiName = "";
		// Only an exact "GPRS" network type skips the SSID lookup; every other type string queries
		// it.
		if(networkType.compareTo("GPRS") == 0) {
			wifiName = "";
		} else {
			wifiName =Global.GetWifiSsid(context);
		}
		String clientVerson = info.getVersion();
		String startTime = String.valueOf(getStartTime());  
		String stopTime = String.valueOf(getStopTime());
		// Event time in seconds, used only by the ACTION layout.
		long time = Calendar.getInstance().getTimeInMillis()/1000;
		
		String retInfo = "unknown";
		String split = "@@";
		switch(mCurrentStytle) {
		case ACTION:
			retInfo = appID + split + packageName + split + PackVersion + split + channelID + split + channelVersion
					+ split + programID + split + imsi + split + imei +split + clientVerson +split + hdType +split+"Android"+split+cellID+split+time+split+action;
			break;
		case INIT:
			retInfo = appID + split + packageName + split + version + split + channelID + split + imsi + split + imei
					+ split + hdType + split + cellID + split + screen + split + networkType + split
					+ localIP + split + wifiName + split + clientVerson + split + startTime + split + stopTime;
			break;
		case AUTH:
			retInfo = appID + split + paycode + split + ordercount + split + traceID + split + result + split
					+ packageName + split + version + split + channelID + split + imsi + split + imei + split
					+ networkType + split + localIP + split + wifiName + split + clientVerson + split + startTime + split + stopTime;
			break;
		case BILL:
			retInfo = appID + split + paycode + split + ordercount + split + traceID + split + result + split
					+ packageName + split + version + split + channelID + split + imsi + split + imei + split
					+ networkType + split + localIP + split + wifiName + split + clientVerson + split + startTime + split + stopTime;
			break;
		}
		return retInfo;
	}
	
	
	
}
