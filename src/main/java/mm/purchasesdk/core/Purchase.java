/*
 * Service-side entry point that turns init, query, order and unsubscribe calls into work for a
 * TaskThread, and routes the thread's answers back. Each of those four methods checks its
 * arguments, takes the Global lock for its request kind (an order only when it has a trade ID),
 * creates and registers an InnerPurchaseListener, initialises the SDK, stamps the SDK version into
 * the MessengerInfo and posts a what 0 message to the request handler. The task thread replies on
 * mRespHandler, whose switch passes the listener and the arg1 code to PurchaseInternal or to the
 * listener. service_bill and service_result rely on the context and PurchaseUI saved by an earlier
 * service_order.
 */
package mm.purchasesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import mm.purchasesdk.core.da.DAHelper;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.dataprovider.FileProvider;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.ui.PurchaseUI;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.NetworkUtil;

public class Purchase 
{
    public static final String TAG = Purchase.class.getSimpleName();

    private Context mContext; 
    private Purchase mPurchase ;
    /**
     * Set only by service_order; service_bill and service_result dereference it, so calling either
     * before any order throws NullPointerException.
     */
    private PurchaseUI mPurchaseUI ;

    // 通知线程
    private HandlerThread mResponseThread;
    
    // 请求线程
    private TaskThread mTaskThread = new TaskThread("purchase-task");
    /**
     * Comes from the task thread and is fetched only after the response handler has been handed to
     * that thread in the constructor.
     */
    private Handler mReqHandler;
    private Handler mRespHandler;

    /**
     * Only rejects null or blank values and then reloads the debug log setting; the app id and key
     * are not stored.
     */
    public void setAppInfo(String appId, String appKey) throws Exception
    {
    	// 检测参数
    	if (appId == null || appKey == null || appId.trim().length() == 0 || appKey.trim().length()==0)
    	{
    		throw new Exception("invalid app parameter, pls check it");
    	}
    	LogUtil.readDebugConfig();
    }
    /**
     * 构造函数
     */
    public Purchase() 
    {
        // 初始化请求线程
        mTaskThread.start();
        mTaskThread.init();
        
        // 初始化响应线程
        mRespHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg) 
            {
                // 设置返回值
                int returnCode = msg.arg1;
                // Every response must carry its InnerPurchaseListener in obj and the result code
                // in arg1; the code is stored on the listener first, so the finish methods can
                // read it.
                InnerPurchaseListener purchaseListener = (InnerPurchaseListener)msg.obj;
                purchaseListener.setReturnCode(returnCode);
                switch (msg.what) 
                {
                // The switch routes 0 to init results, 1 to query, 2 to order, 3 to unsubscribe, 4
                // to a UI refresh, 5 to billing end and 7 to device binding; other what values,
                // such as 6, only reach the base handler.
                case 0: 
                    PurchaseInternal.sendInitResult
                    (mReqHandler, mRespHandler,
                            purchaseListener, returnCode, mTaskThread,mTaskThread.getInfo());
                    break;
                    
                case 1:
                    PurchaseInternal.sendQueryResult(
                                    purchaseListener, returnCode,mTaskThread.getInfo());                    
                	break;
                case 2:
                    PurchaseInternal.sendOrderResult
                    (mContext, mReqHandler, mRespHandler, 
                            purchaseListener, returnCode,mTaskThread.getInfo(),
                            mTaskThread,mPurchaseUI);
                    break;    
                case 3:
                	purchaseListener.onUnsubscribeFinish(mTaskThread, returnCode);  
                	break;
                case 4:
                    PurchaseInternal.handleRefresh(mTaskThread,mPurchaseUI);
                	break; 
                case 5:
                    LogUtil.d(TAG, "mTaskThread.getInfo() = "+mTaskThread.getInfo()); 
                    purchaseListener.onBillingFinish(mTaskThread.getInfo(),mContext,mPurchaseUI);
                	break;
                case 7:
                    PurchaseInternal.sendbindDevice(mContext,mReqHandler, mRespHandler,
                            purchaseListener, returnCode,mTaskThread,mPurchaseUI);
                	break;
                }
                
                super.handleMessage(msg);
            }
        };

        // 设置响应线程
        mTaskThread.setResponseHandler(mRespHandler);
        
        // 初始化请求线程
        mReqHandler = mTaskThread.getReqHandler();
    }

    public void enableCache(boolean enabled){
    	Global.enableCache(enabled);
    }
 
    /**
     * Accepts only an Activity, then removes every stored authorisation and every stored phone
     * number through two separate DBProvider instances.
     */
    public void clearCache(Context context) throws Exception{
    	if (context==null ||
    			!(context instanceof Activity)){
			throw new Exception("Context Object is null or Context Object is not instance of Activity");
		}
    	DBProvider db = new DBProvider(context);
    	db.removeAllAuth(context);
    	new DBProvider(context).removeAllPhoneNum();
    }
    
    /**
     * 
     * @param connTimeout 连接超时时间,ms
     * @param responseTimeout 读取超时时间,ms
     */
    public void setTimeout (int connTimeout, int responseTimeout) {
    	NetworkUtil.setTimeout(connTimeout, responseTimeout);
    }
    
    public String getSDKVersion(Context context) throws Exception{
    	if (context==null ||
    			!(context instanceof Activity)){
			throw new Exception("Context Object is null or Context Object is not instance of Activity");
		}
    	String version = FileProvider.getVersion(context);
    	// Returns "unknown" when no version can be read, otherwise the trimmed version.
    	return version==null?"unknown":version.trim();
    }
    
    public static String getReason(int aErrorCode)
    {
        return PurchaseCode.getReason(aErrorCode);
    }
    
    
    public void service_init(Context context, Message msg,MessengerInfo mInfo) throws Exception
    {
  
        // 检测参数 
       if(context==null){
          	throw new Exception("Context Object is null or Context Object is not instance of Activity");
       } 
    
           
        mContext = context;
        mTaskThread.setContext(context);     
        
        Global.initDialogParams(mContext);
                
        // 是否锁定
        boolean lock = Global.lock(0);
        // Lock slot 0 marks an init request. By the time a failed lock throws, the context and
        // dialog parameters have already been replaced.
        if (!lock)
        {
            // 抛出异常
           throw new Exception("Another request is processing");
        }
          
        InnerPurchaseListener purchaseListener = 
            new InnerPurchaseListener (mReqHandler, mRespHandler, msg,mInfo);
       Global.setInListener(purchaseListener);
        
        int returnCode = PurchaseInternal.initSDK(context, mInfo.getAppID(),mInfo.getPaycode(), mInfo.getAppKey());
        // A non-zero init code is reported at once through onInitFinish, which also releases the
        // lock; when Global.isMobile() is false, code 100 is reported instead of posting work.
        if (returnCode != 0)
        {
            purchaseListener.onInitFinish(returnCode,mInfo);
        }
        else
        {
           if(!Global.isMobile())
           {
               purchaseListener.onInitFinish(100, mInfo);
           }
           else
           {   
               String version=FileProvider.getVersion(context);

               // A missing version is reported as 112 through onUnsubscribeFinish, and the request
               // is then still posted below without a version set.
               if(version==null){
                   purchaseListener.onUnsubscribeFinish(mTaskThread,112);  
               }else{
                   mInfo.setVersion(version.trim());

               }
               mTaskThread.setInfo(mInfo);
               // Style 1 and request kind 0 mark an init; both are global, so the next request
               // overwrites them.
               DAHelper.mCurrentStytle = 1;
               Global.mCurrentRequest=0;
               // what 0 on the request handler starts the task; the bundle is a snapshot of mInfo
               // at this point, and the listener travels in obj for the eventual reply.
               Message req = mReqHandler.obtainMessage();
               req.what = 0;
               req.setData(mInfo.writeToBundle());
               req.obj = purchaseListener;
               req.sendToTarget();
           }
        }
        
      
    }

    /** 
     * 查询用户包月状态
     *
     * @param paycode 计费代码
     * @param tradeID 交易流水号
     * @param msg 请求消息
     * @param mInfo 请求参数
     */
    public void service_query (Context context, String paycode, String tradeID,
    		Message msg,MessengerInfo mInfo) throws Exception
    {
        // 检测参数
        if(context==null){
            throw new Exception("Context Object is null or Constext Objext is not instanse of Activity");
    }else{
            mContext = context;
            mTaskThread.setContext(context);           
       }
        
        if(paycode==null || paycode.trim().length()==0){
    	    throw new Exception("Error! Paycode is null!");
        }
        // 是否锁定
        boolean lock = Global.lock(1);
        if (!lock)
        {
            // 抛出异常
            throw new Exception("Another request is processing");
        }       
          
    	// A non-blank trade ID switches the query to trade ID mode; otherwise the info's trade ID
    	// is set to the empty string.
    	if (tradeID!=null && tradeID.trim().length()!=0){
    		Global.setIsTradeIDQuery(true);
    	}else {
    		mInfo.setTradeID("");
    		Global.setIsTradeIDQuery(false);
    	}

        InnerPurchaseListener purchaseListener = 
            new InnerPurchaseListener (mReqHandler, mRespHandler, msg,mInfo);
        Global.setInListener(purchaseListener);

        Global.initDialogParams(mContext);

        //初始化SDK
        int returnCode = PurchaseInternal.initSDK(context, mInfo.getAppID(), mInfo.getPaycode(), mInfo.getAppKey());
        
        // Failures go through onQueryFinish with a null map, which releases the lock and resets
        // the Alipay state.
        if (returnCode != 0) {
            purchaseListener.onQueryFinish(returnCode,null);
        } else {
        		
        	String version=FileProvider.getVersion(context);
      
        	// Code 112 is reported through onQueryFinish, and the query is still posted
        	// afterwards.
        	if(version==null){
        	    purchaseListener.onQueryFinish(112,null);                  
        	}else{
        	    mInfo.setVersion(version.trim());
        	}
            // Unlike init, a query leaves DAHelper.mCurrentStytle unchanged.
            Global.mCurrentRequest=1;
            mTaskThread.setInfo(mInfo);
            Message req = mReqHandler.obtainMessage();
            req.what = 0;
            req.setData(mInfo.writeToBundle());
            req.obj = purchaseListener;
            req.sendToTarget();
   
         }
    } 

    /**
     * 购买或者续费
     *
     * @param paycode 计费代码
     * @param orderCount 购买个数或者续费个数
     * @param tradeID 交易流水号，用户自定义字段
     * @param nextcycle 是否为连续计费
     * @param mServiceMessenger 服务端Messenger
     * @param mActivityMessenger Activity端Messenger
     * @param aPurchaseUI 计费界面
     */
    public String service_order (Context context,String paycode, int orderCount,
            String tradeID,boolean nextcycle, MessengerInfo mInfo,Messenger mServiceMessenger,Messenger mActivityMessenger,PurchaseUI aPurchaseUI) throws Exception
    {
        // 检测参数
    	if(context==null){
    		throw new Exception("Context Object is null or Context Object is not instance of Activity");
    	}else{
            mContext = context;
            mTaskThread.setContext(context);            
       }
        mPurchaseUI=aPurchaseUI;

    	if(paycode==null||paycode.trim().length()==0){
    		throw new Exception("Paycode is null");
    	}

    	// Zero or negative counts are rejected, e.g. orderCount 0 throws after only the context
    	// and UI fields have been set.
    	if(orderCount<=0){
    		throw new Exception("orderCount must be greater than 0 ");
    	}
       
        // The lock is taken only when the caller supplies a non-blank trade ID; without one, the
        // order proceeds without taking the lock.
        if(tradeID!=null && tradeID.trim().length()>0)
        {
            // 是否锁定
            boolean lock = Global.lock(2);
            if (!lock)
            {
            // 抛出异常
                throw new Exception("Another request is processing");  
            } 
        }
                
        mInfo.setPaycode(paycode);
        mInfo.setOrderCount(orderCount);//计费次数
        mInfo.setNextCycle(nextcycle);//标记是否为连续计费
              
        // No request Message is kept for orders; replies go through the service and activity
        // Messengers set next, which onBillingFinish and onAuthFinish use.
        InnerPurchaseListener purchaseListener = new InnerPurchaseListener (mReqHandler, mRespHandler, null,mInfo);
        purchaseListener.setFromServiceMessenger(mServiceMessenger);
        purchaseListener.setASMessenger(mActivityMessenger);
        
        Global.setInListener(purchaseListener);

        Global.initDialogParams(mContext);

        PurchaseInternal.initSDK(context, mInfo.getAppID(), 
              mInfo.getPaycode(), mInfo.getAppKey());
         
        String version = FileProvider.getVersion(context);
       
        // A missing version shows the result dialog for code 112, and the order is still posted
        // below.
        if (version == null)
        {
            purchaseListener.onDialogShow(112,null,mInfo,mContext,mPurchaseUI);
        } 
        else
        {
            mInfo.setVersion(version.trim());
        }
        mTaskThread.setInfo(mInfo);
        // Request kind 2 and style 2 mark an order for other components that read these globals.
        Global.mCurrentRequest=2;
        DAHelper.mCurrentStytle = 2;
 
        Message req = mReqHandler.obtainMessage();
        req.what = 0;
        req.setData(mInfo.writeToBundle());
        req.obj=purchaseListener;       
        req.sendToTarget();
        // Read right after posting, so this is the trade ID mInfo holds now, before the task
        // thread has run.
        String  mPurchaseTradeID = mInfo.getTradeID();
        return mPurchaseTradeID ;
    }


    /**
     * 退订包月
     * @param paycode 退订包月的paycode
     * @param msg 请求消息
     * @param mInfo 请求参数
     */
    public void service_unsubscribe(Context context, String paycode, 
            Message msg, MessengerInfo mInfo) throws Exception
    {
        // 检测参数
    	 if(context==null){
 		throw new Exception("Context Object is null");
 		}else{
		     mContext = context;
	         mTaskThread.setContext(context);          
       }
    	if(paycode==null ||paycode.trim().length()==0){
    		throw new Exception("Paycode is null");
    	}


    	// 是否锁定
        boolean lock = Global.lock(3);
        // Lock slot 3 marks an unsubscribe request.
        if (!lock)
        {
            // 抛出异常
        	throw new Exception("Another request is processing");
        } 

        mInfo.setPaycode(paycode);
        InnerPurchaseListener purchaseListener = new InnerPurchaseListener (mReqHandler, mRespHandler, msg,mInfo);
        Global.setInListener(purchaseListener);

        Global.initDialogParams(mContext);
        
        int returnCode = PurchaseInternal.initSDK(context, mInfo.getAppID(), 
                mInfo.getPaycode(), mInfo.getAppKey());
        
        if (returnCode != 0) 
        {
            // Both failure paths report through onUnsubscribeFinish, which reads the TaskThread's
            // info; on this path setInfo has not yet run for the current request.
            purchaseListener.onUnsubscribeFinish(mTaskThread,returnCode);
        } 
        else 
        {
            String version=FileProvider.getVersion(context);
            
            if(version==null){
                purchaseListener.onUnsubscribeFinish(mTaskThread,112);
            }else{
                mInfo.setVersion(version.trim());
            }
            Global.mCurrentRequest=3;
            mTaskThread.setInfo(mInfo);
            Message req = mReqHandler.obtainMessage();
            req.what = 0;
            req.setData(mInfo.writeToBundle());
            req.obj = purchaseListener;
            req.sendToTarget();
           
        }
    } 
    
     /**
     *发送计费数据，显示计费对话框
     */
    public void service_bill(Message msg, MessengerInfo mInfo) throws PurchaseException
    {
        // msg is checked but not otherwise used. The dialog takes its billing arguments from the
        // task thread, and mContext must be an Activity or the cast below throws
        // ClassCastException.
        if(msg==null){
            throw new PurchaseException("Error! Message is null");
        }
        if(mInfo==null){
            throw new PurchaseException("Error! MessengerInfo is null");
        }
        BillingArgs args=mTaskThread.getmArgs();
        mPurchaseUI.showPurchaseDialog((Activity)mContext,args, mInfo);   
           
    }
    
    /**
     *返回mm结果
     *
     */
    public void service_result(MessengerInfo mInfo,int code) throws PurchaseException
    {
        if(mInfo==null){
            throw new PurchaseException("Error! MessengerInfo is null");
        }
        // Updates the task thread's shared info before the dialog is shown.
        mTaskThread.setInfo(mInfo);
           // Obtained from the response handler with what 2 but never sent; it is only stored
           // inside the new listener.
           Message msg=mRespHandler.obtainMessage();
           msg.what=2;
           InnerPurchaseListener purchaseListener=
                new InnerPurchaseListener(mReqHandler, mRespHandler, msg, mInfo);
                // Passes a null result map, so the dialog receives only the code and the info.
                mPurchaseUI.showResultDialog(mContext, code, purchaseListener,mReqHandler, mRespHandler,null, mInfo);
    }
}
