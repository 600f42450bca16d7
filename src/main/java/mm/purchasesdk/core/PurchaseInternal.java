/*
 * Sets up the SDK and turns the worker thread's result codes into listener callbacks, dialogs or
 * follow-up messages. initSDK and checkEnvironment decide whether the device counts as mobile on
 * the CMCC network and store that flag in Global. initCASDK depends on that flag being set,
 * because it picks the phone or pad client SDK and stores the IMSI and IMEI it reads. The send*
 * methods are static and run with the caller's handlers and listener. They branch on
 * Global.mCurrentRequest or on the result code. On success they build a string-keyed HashMap from
 * MessengerInfo for the listener.
 */
package mm.purchasesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.core.da.DAHelper;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.ui.PurchaseUI;
import mm.purchasesdk.core.utils.DeviceUtil;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.LogWatcher;
import mm.purchasesdk.core.utils.NetworkUtil;
import mm.purchasesdk.fingerprint.MarkManager;

public class PurchaseInternal {

	private static boolean mInternalInited = false;
	/**
	 * Guards initCASDK so the client SDK is initialized and the IMSI/IMEI are read only once. It
	 * stays false when initialization fails, so a later call tries again.
	 */
	private static boolean mCASdkInited = false;
	

	/**
	 * Returns 0 on success, or the nonzero code from initCASDK. In that case mInternalInited is
	 * left unchanged.
	 */
	public static int initSDK(Context ctx, String appId, String appkey, String channelId) {
		LogWatcher.init(ctx.getPackageName(), appId, appkey);
		if (DeviceUtil.isMobile()) {
			Boolean result = NetworkUtil.isCMCC(ctx);
			Global.setIsCMCC(result);
			if (result) {
				Global.setIsMobile(true);
			}
			else {
				Global.setIsMobile(false);
			}
		}
		else {
			Global.setIsMobile(false);
		}

		// The flag kept in Global is the AND of isMobile and isCMCC, the same result the branches
		// above produce. The CMCC flag itself is only updated when DeviceUtil.isMobile() is true.
		Global.setIsMobile(DeviceUtil.isMobile() && NetworkUtil.isCMCC(ctx));

		MarkManager.init(ctx, LogUtil.LOG_ON_LEVEL);

		// Must run after the mobile flag is set, since initCASDK branches on Global.isMobile().
		int ret = initCASDK(ctx);
		if (ret != 0) {
			return ret;
		}

		mInternalInited = true;
		return 0;

	}

	private static int initCASDK(Context ctx) {
		if (!mCASdkInited) {
		try {
			int ret = -1;
			if (Global.isMobile()) {
				ret = MMClientSDK_ForPhone.initialMMSDK(ctx, NetworkUtil.setPhoneIpAddress());
			}
			else {
				ret = MMClientSDK_ForPad.initialMMSDK(ctx, NetworkUtil.setPadIpAddress());
			}

				
				// Client SDK results 1 to 4 map to 210 to 213; for example, 3 returns 212. Any
				// other value goes on to read the device identities.
				if ( ret == 1 ) {
					return 210;
				} else if( ret == 2 ) {
					return 211;
				} else if ( ret == 3 ) {
					return 212;
				} else if ( ret == 4 ) {
					return 213;
				}
			}
			catch(Exception ex) {
				LogUtil.e("InitCASDK", "init mmclientsdk failure", ex);
				// mCASdkInited stays false here, so the next initSDK call retries.
				return 214;
			}
			
			// The identities come from the same SDK variant that was just initialized.
			if (Global.isMobile()) {
				String strIMSI = MMClientSDK_ForPhone.getIMSI();
				Global.setImsi(strIMSI);

				String strIMEI = MMClientSDK_ForPhone.getDeviceID();
				Global.setImei(strIMEI);
			}
			else {

				Global.setImsi(MMClientSDK_ForPad.getIMSI_PAD());

				Global.setImei(MMClientSDK_ForPad.getDeviceID_PAD());
			}
		mCASdkInited = true;
		}

			return 0;
		}

	

	/**
	 * Returns 112 for a null or whitespace-only appId or appkey (for example "  "), and 110 when
	 * there is no network connection; in both cases the Global flags are left untouched. Otherwise
	 * it refreshes the mobile/CMCC flags and returns 0.
	 */
	public static int checkEnvironment(Context ctx, String appId, String appkey) {
		int ret = 0;

		if (appId == null || appId.trim().length() == 0) {
			LogUtil.e("PurchaseInternal", "appid is null");
			ret = 112;

			return ret;
		}

		if (appkey == null || appkey.trim().length() == 0) {
			LogUtil.e("PurchaseInternal", "appkey is null");
			ret = 112;
			return ret;
		}

		if ( !NetworkUtil.hasNetworkConnection(ctx) ) {
			ret = 110;
		}
		else {
			if (DeviceUtil.isMobile()) {
				Boolean result = NetworkUtil.isCMCC(ctx);
				Global.setIsCMCC(result);
				if (result) {
					Global.setIsMobile(true);
				}
				else {
					Global.setIsMobile(false);
				}
			}
			else {
				Global.setIsMobile(false);
			}

			Global.setIsMobile(DeviceUtil.isMobile() && NetworkUtil.isCMCC(ctx));	
		}

		return ret;
	}

	public static void sendInitResult(Handler mRespHandler, Handler mReqHandler, InnerPurchaseListener listener,
			int ret, TaskThread taskThread, MessengerInfo mInfo) {
		Message msg = mRespHandler.obtainMessage();

		LogUtil.d("sendInitResult = ", ""+Global.mCurrentRequest);
		// Case 0 always reports 100 to onInitFinish, whatever ret is. Cases 1 and 3 post a
		// follow-up message only when ret is 100 and otherwise report ret directly. Case 2 always
		// posts. Any other request value sends nothing.
		switch(Global.mCurrentRequest) {
		case 0:
			listener.onInitFinish(100, mInfo);
			break;
		case 1:
			if (ret == 100) {
				msg.what = 1;
				msg.obj = listener;
				msg.sendToTarget();
			} else {
				listener.onQueryFinish(ret, null);
			}
			break;
		case 2:
			msg.what = 2;
			msg.obj = listener;
			msg.arg1 = 0; //if arg1 = 0,order shouldn't do the query
			msg.sendToTarget();
			break;
		case 3:
			if (ret == 100) {
				msg.what = 3;
				msg.obj = listener;
				msg.sendToTarget();
			} else {
				listener.onUnsubscribeFinish(taskThread, ret);
			}
			break;

		}
	}

	/**
	 * Only 101 yields a map. Paycode is always put, even if null; the other keys are added only
	 * when they are non-blank.
	 */
	public static void sendQueryResult(InnerPurchaseListener listener,int ret, MessengerInfo mInfo) {
		if (ret == 101) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			String orderID = mInfo.getOrderID();
			hashMap.put("Paycode", mInfo.getPaycode());
			if (orderID != null && orderID.trim().length() != 0) {
				hashMap.put("OrderId", orderID);
			}
			String leftday = mInfo.getLeftDay();
			if (leftday != null && leftday.trim().length() != 0) {
				hashMap.put("LeftDay", leftday);
			}

			String tradeID = mInfo.getTradeID();
			if (tradeID != null && tradeID.trim().length() != 0) {
				hashMap.put("TradeID", tradeID);
			}

			listener.onQueryFinish(ret, hashMap);

		} else {
			listener.onQueryFinish(ret, null);
		}
	}

	public static void sendOrderResult(Context ctx, Handler respHandler, Handler reqHandler, 
			InnerPurchaseListener listener,
			int ret, MessengerInfo mInfo, TaskThread mTaskThread, PurchaseUI purchaseUI) {

		if (102 == ret || 104 == ret
				|| 101 == ret) {

			// Of the three success codes, only 102 records the stop time and reports the timing
			// event.
			if (102 == ret) {
				DAHelper.setStopTime();
				DAHelper.onEventRT(ctx, mInfo);

			}

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Paycode OrderId LeftDay
			hashMap.put("Paycode", mInfo.getPaycode());
			String orderID = mInfo.getOrderID();
			if (orderID != null && orderID.trim().length() != 0) {
				hashMap.put("OrderId", orderID);
			}

			String leftday = mInfo.getLeftDay();
			if (leftday != null && leftday.trim().length() != 0) {
				hashMap.put("LeftDay", leftday);
			}

			String tradeID = mInfo.getTradeID();
			if (tradeID != null && tradeID.trim().length() != 0) {
				hashMap.put("TradeID", tradeID);
			}
			
			String orderType = mInfo.getOrderType();
			if (orderType != null && orderType.trim().length() != 0) {
				hashMap.put("OrderType", orderType);
			}
			

			if (ret == 104 || ret == 102 || ret == 101) {
				listener.onDialogShow(ret, hashMap, mInfo, ctx, purchaseUI);
			}
		} else if(ret==240) {
			DAHelper.setStopTime();
			DAHelper.onEventRT(ctx, mInfo);
			// The cast requires ctx to be an Activity; otherwise it throws ClassCastException.
			purchaseUI
					.showPurchaseDialog((Activity) ctx, mTaskThread.getmArgs(),
							mInfo);
		} else if(ret==422) {
			// Opens a web view at the redirect URL held in Global.
			purchaseUI.showWebViewDialog(ctx, ret, Global.getRedirect_url(),
					listener, respHandler, reqHandler, null, mInfo);

		} else {
			// The listener gets an empty map when the task's last request was an order, and null
			// otherwise.
			HashMap<String,Object> hashMap = mTaskThread.ismIsOrder() ? new HashMap<String, Object>() : null;
			LogUtil.e("PurchaseInternal", " order fail =" + ret);
			DAHelper.setStopTime();
			DAHelper.onEventRT(ctx, mInfo);
			listener.onDialogShow(ret, hashMap, mInfo, ctx, purchaseUI);
		}
	}

	public static void sendbindDevice(Context ctx, Handler respHandler, Handler reqHandler, 
			InnerPurchaseListener listener,
			int ret, TaskThread mTaskThread, PurchaseUI purchaseUI) {

		// Codes 105, 1 and 2 open the bind dialog with the task's info and billing args. Every
		// other code goes to onDialogShow with a null map.
		if (105 == ret
				|| 1 == ret
				|| 2 == ret) {
			purchaseUI.showBindDialog(ctx, ret, listener,
					respHandler, reqHandler, mTaskThread.getInfo(),
					mTaskThread.getmArgs());
		} else {
			listener.onDialogShow(ret, null, mTaskThread.getInfo(), ctx, purchaseUI);
		}

	}

	public static void handleRefresh(TaskThread mTaskThread, PurchaseUI purchaseUI) {
		purchaseUI.refreshCheckCode(mTaskThread.getmArgs());
	}

}
