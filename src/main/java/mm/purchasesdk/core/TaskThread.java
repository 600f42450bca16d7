/*
 * Runs SDK requests on its own looper thread and posts each outcome back to the response handler.
 * The request handler takes what 0 init, 1 query, 2 order (arg1 picks auth, query or billing), 3
 * unsubscribe, 4 refresh and 7 product info. Each step calls a manager and posts a message with
 * the listener in obj and a status code in arg1. The steps share mInfo, mArgs, PurchaseCode's
 * status code and Global.mCurrentRequest. The thread must be started before init or getReqHandler
 * is called, because the handler binds to getLooper(). The context, info and response handler must
 * also be set before any request arrives.
 */
package mm.purchasesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.core.ProductInfo.ProductInfoManager;
import mm.purchasesdk.core.auth.AuthManager;
import mm.purchasesdk.core.billing.BillingManager;
import mm.purchasesdk.core.cert.CertManager;
import mm.purchasesdk.core.da.DAHelper;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.query.QueryManager;
import mm.purchasesdk.core.unsubscribe.UnSubscribeManager;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

public class TaskThread extends HandlerThread {
	private static final String TAG = "TaskThread";
	private Context mContext;
	/**
	 * Request data shared with callers through getInfo/setInfo. Every request step reads it, and
	 * order writes the order result back into it.
	 */
	MessengerInfo mInfo;
	
	Handler mReqHandler;
	Handler mRespHandler;

	/**
	 * Reset to false at the start of every request. It becomes true only on the billing branch and
	 * stays true until the next request. PurchaseInternal.sendOrderResult reads it.
	 */
	private boolean mIsOrder;
	
	/**
	 * Created lazily by refresh, getinfo and auth; order passes it as it stands.
	 */
	private BillingArgs mArgs;

	public void setContext(Context context) {
		this.mContext = context;
	}

	public MessengerInfo getInfo() {
		return mInfo;
	}

	public void setInfo(MessengerInfo info) {
		this.mInfo = info;
	}

	public TaskThread(String name) {
		super(name);

	}

	/**
	 * set ResponseHandler
	 * @param responseHandler
	 */
	public void setResponseHandler(Handler responseHandler) {
		this.mRespHandler = responseHandler;
	}
	
	/**
	 * init Handler
	 */
	public void init() {
		// Bound to this thread's looper, so all manager calls run here, one message at a time.
		mReqHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				InnerPurchaseListener listener = (InnerPurchaseListener) msg.obj;
				LogUtil.d(TAG, "ReqHandler Handler id:" + Thread.currentThread().getId());
				LogUtil.d(TAG, "ReqHandler Handler name:" + Thread.currentThread().getName());
				mIsOrder = false;
				  switch (msg.what) {
				  case 0:
					  init(listener);
				   break;
				  case 1:
					  query(listener);
				   break;
				  case 2:
					  int num = msg.arg1;
					  Bundle data = msg.getData();
					  LogUtil.d(TAG, "ReqHandler Handler Global.ORDER_REQUEST msg.arg1:" + msg.arg1);
					  // arg1 0 runs auth, 2 runs query, and any other value runs billing with the
					  // message's Bundle.
					  if(num==0) {
						  auth(listener);
					  }
					  else if(num==2) {
						  query(listener);
					  }
					  else {
						  mIsOrder = true;
						  order(listener, data);
					  }
				   break;
				  case 3:
					  unsub(listener);
				    break;
				  case 4:
					  refresh(listener);
					 break;
				  case 7:
					  getinfo(listener);
				    break;
				  default:
				   break;
				  }
				  super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * get ReqHandler
	 */
	public Handler getReqHandler() {
		if(mReqHandler == null){
			init();
		}
		return mReqHandler;
	}
	
	/**
	 * invoked by reqHandler, checks the cert and sends the init result
	 */
	private void init(InnerPurchaseListener listener) {
		LogUtil.d("TaskThread", "init() called");
		//mobileagent init
		MobileAgent.init(mContext, mInfo.getAppID(), mInfo.getChannelID());
		int ret;
		DAHelper.setStartTime();
		if (Global.isMobile()) {
			ret = CertManager.checkPhoneCert(mContext, listener, mInfo);
			if((ret != 100)&&(Global.mCurrentRequest == 2)){
				// cert check failed during an order: fall back to the non-mobile info request
				Global.setIsMobile(false);
				getinfo(listener);
				return;
			}
			DAHelper.setStopTime();
			DAHelper.onEventRT(mContext, mInfo);
		}
		else {
			DAHelper.setStopTime();
			DAHelper.onEventRT(mContext, mInfo);
			if (Global.mCurrentRequest == 2) {
				getinfo(listener);
				return;
			}
			ret = 100;
		}
		
		//send the init result
		Message msg = mRespHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = ret;
		msg.setData(mInfo.writeToBundle());
		msg.obj = listener;
		msg.sendToTarget();
	}
	
	
	/**
	 * query
	 * @param listener
	 */
	private void query(InnerPurchaseListener listener) {

		int ret = QueryManager.Query(mContext, mInfo);
		LogUtil.d(TAG, "query code="+ret);
		
		// A nonzero Query result sends whatever status code PurchaseCode already holds. A zero
		// result stores and sends 101.
		if(ret != 0) {
			ret = PurchaseCode.getStatusCode();
			sendQueryResp(listener, ret);
			
		}else {
			ret = 101;
			PurchaseCode.setStatusCode(ret);
			sendQueryResp(listener, ret);
		}
	}
	
	private void sendQueryResp(InnerPurchaseListener listener, int ret) {
		
		Message msg = mRespHandler.obtainMessage();
		// Uses the current request as what, so a query reached from an order arg1 of 2 is answered
		// as what 2.
		msg.what = Global.mCurrentRequest;
		msg.arg1 = ret;
		msg.obj = listener;
		msg.sendToTarget();
	}
	
	/**
	 * auth and order
	 */
	private void authAndOrder(InnerPurchaseListener listener) {
		auth(listener);
	}
	
	/**
	 * unsubscribe
	 */
	private void unsub(InnerPurchaseListener listener) {
		int ret = -1;
		String appId = mInfo.getAppID();
		String paycode = mInfo.getPaycode();
		
		UnSubscribeManager unSub = new UnSubscribeManager();
		ret = unSub.unSubscribe(mContext, appId, paycode, mInfo);
		
		// Stored so later getStatusCode calls see the unsubscribe outcome, then sent as what 3.
		PurchaseCode.setStatusCode(ret);

		Message msg = mRespHandler.obtainMessage();
		msg.what = 3;
		msg.arg1 = ret;
		msg.obj = listener;
		msg.sendToTarget();
	}
	

	/**
	 * refresh verify code
	 */
	private void refresh(InnerPurchaseListener listener) {
		if (mArgs == null) {
			mArgs = new BillingArgs();
		}
		Boolean ret = AuthManager.checkAuth(mContext, mArgs, mInfo);
		// Only an explicit false forces 240. A null or true result leaves whatever status
		// checkAuth set.
		if (ret != null && !ret) {
			PurchaseCode.setStatusCode(240);
		}
		Message msg = mRespHandler.obtainMessage();
		msg.what = 4;
		msg.obj = listener;
		msg.arg1 = PurchaseCode.getStatusCode();
		msg.sendToTarget();
	}

	/**
	 * get pay information
	 */
	private void getinfo(InnerPurchaseListener listener) {
		if(mArgs==null){
			mArgs = new BillingArgs();
		}
		int ret = ProductInfoManager.checkInfo(mContext, mArgs, mInfo);
		PurchaseCode.setStatusCode(ret);
		
		Message msg = mRespHandler.obtainMessage();
		msg.what = 7;
		msg.arg1 = PurchaseCode.getStatusCode();
		msg.obj = listener;
		msg.sendToTarget();
	}

	/**
	 * auth
	 */
	private int auth(InnerPurchaseListener listener) {
		Boolean ret = null;
		if(mArgs==null){
			mArgs = new BillingArgs();
		}
		mArgs.setReqHandler(mReqHandler);
		mArgs.setRespHandler(mRespHandler);
		mArgs.setOrderCount(mInfo.getOrderCount());
		DAHelper.setStartTime();
		ret = AuthManager.checkAuth(mContext, mArgs,mInfo);
		if (ret == null) {
			LogUtil.e(TAG, "AuthManager checkAuth ret = null."+"code="+PurchaseCode.getStatusCode());
			if(PurchaseCode.getStatusCode() == 254 ){
				init(listener);
			}
			else{
				Message msg = mRespHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = PurchaseCode.getStatusCode();
				msg.obj = listener;
				msg.sendToTarget();
			}
		} else {
			if (ret) {
					LogUtil.d(TAG, "AuthManager checkAuth ret = " + PurchaseCode.getStatusCode());
					Message msg = mRespHandler.obtainMessage();
					msg.what = 2;
					msg.arg1 = PurchaseCode.getStatusCode();
					msg.obj = listener;
					msg.sendToTarget();
			} else {
				LogUtil.d(TAG, "AuthManager checkAuth ret = " + PurchaseCode.getStatusCode());
				PurchaseCode.setStatusCode(240);
				listener.onAuthFinish(mArgs);
			}
		}
		return 104;
	}

	/**
	 * order
	 */
	private void order(InnerPurchaseListener listener, Bundle data) {
		int ret = BillingManager.Billing(mContext,
				mArgs, data, mInfo);
		PurchaseCode.setStatusCode(ret);
		LogUtil.d("TaskThread order result", "Order result:" + ret);
		// On 104 the status becomes 102, and OrderId, LeftDay and OrderType from the filled Bundle
		// are copied into mInfo. PurchaseInternal builds its result map from mInfo. The Bundle is
		// also attached to the message.
		if (ret == 104) {
			PurchaseCode.setStatusCode(102);
			String orderID = data.getString("OrderId");
			String leftday = data.getString("LeftDay");
			String orderType = data.getString("OrderType");
			
			mInfo.setOrderID(orderID);
			mInfo.setLeftDay(leftday);
			mInfo.setOrderType(orderType);

			Message msg = mRespHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 102;
			msg.obj = listener;
			msg.setData(data);
			msg.sendToTarget();
		} else {
			LogUtil.e("TaskThread", " order fail =" + ret);
			Message msg = mRespHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = listener;
			msg.sendToTarget();
		}
	}
	

	/**
	 * @return the mArgs
	 */
	public BillingArgs getmArgs() {
		return mArgs;
	}

	/**
	 * @param mArgs the mArgs to set
	 */
	public void setmArgs(BillingArgs mArgs) {
		this.mArgs = mArgs;
	}

	/**
	 * @return the mIsOrder
	 */
	public boolean ismIsOrder() {
		return mIsOrder;
	}

	/**
	 * Does not change mIsOrder; it is set by the request handler.
	 */
	public void setmIsOrder(boolean mIsOrder) {
	}
}
