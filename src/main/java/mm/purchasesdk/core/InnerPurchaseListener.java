/*
 * Collects the outcome of one SDK request and reports it back to the requesting side through
 * Android Messengers. Purchase creates one instance per request, and its response handler stores
 * the result code from arg1 before calling a finish method. Most finish methods release the Global
 * lock, write a code into a MessengerInfo and pass it to responseToClient. responseToClient adds a
 * token verification value and sends a Message whose what names the request kind: 1 init, 3 app
 * info, 4 query, 5 unsubscribe, 7 billing. onAuthFinish instead forwards a what 6 message with the
 * activity Messenger as replyTo.
 */
package mm.purchasesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;

import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.ui.PurchaseUI;
import mm.purchasesdk.core.ui.UIConfig;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.fingerprint.IdentifyApp;

public class InnerPurchaseListener 
{
    /**
     * Keys read from the result map handed to onQueryFinish.
     */
    public static final String ORDERID = "OrderId";//订单号
    public static final String LEFTDAY = "LeftDay";//查询时返回包月扣款剩余天数
    public static final String PAYCODE = "Paycode";//包月订购的Paycode
    public static final String TRADEID = "TradeID";//交易ID
    
    public static final String ORDERTYPE = "OrderType";

    /**支付宝支付返回方式**/
    public static final int KAlipayBackButtonType  = 1; //点击back按钮，回到MM
    public static final int KAlipayFinishButtonType  = 2; //点击退出按钮
    /**
     * Static, so a value set through one listener is seen by every other instance until
     * onQueryFinish resets it to 0.
     */
    private  static int mAlipayType = 0; //0表示不是支付宝方式返回的  1 表示返回MM 2 表示退出程序

    private Handler mReqHandler;
    private Handler mRespHandler;
    private Messenger mMessengerActivity;
    /**
     * Target of onBillingFinish and onAuthFinish, set only by setFromServiceMessenger, so it must
     * be set before either runs; the other finish methods send through Global.getMessenger()
     * instead.
     */
    private Messenger mMessengerFromService;
    /**
     * The request Message passed at construction; Purchase passes null for orders.
     */
    private Message mMessage;
    /**
     * Filled by Purchase's response handler from msg.arg1 before a finish method runs;
     * onBillingFinish and onGetAppInfoFinish report this value rather than a parameter.
     */
    private int mReturnCode = 0;//交易编码
    private HashMap<String, Object> mReturnObject = null;//具体返回值
    String mIdToken ;
    private MessengerInfo mInfo ;
    
 // 构造函数
    public InnerPurchaseListener(Handler reqHandler, Handler respHandler, Message msg,MessengerInfo info)
    {
        mReqHandler = reqHandler;
        mRespHandler = respHandler;
        mMessage = msg;
        mInfo=info;
        // The info is dereferenced at once, so a null MessengerInfo throws NullPointerException
        // here.
        mIdToken = mInfo.getIDToken();
    }

    /**
     * 返回交易编码
     */
    public int getReturnCode() 
    {
        return mReturnCode;
    }

    public void setReturnCode(int aReturnCode) 
    {
        mReturnCode = aReturnCode;
    }

    /**
     * 返回结果值
     */
    public HashMap<String, Object> getReturnObject() 
    {
        return mReturnObject;
    }
    
    public void setReturnObject(HashMap<String, Object> aReturnObject) 
    {
        mReturnObject = aReturnObject;
    }

    public void onQueryFinish(int code, HashMap<String, Object> returnValue) 
    {
        LogUtil.e("onQueryFinish", "code=" + code
                + "." + PurchaseCode.getReason(code));
        
        Global.unlock();
        mAlipayType = 0;//初始化支付宝状态
        MessengerInfo info =mInfo ;
        // With a null map, as on init or version failures, only the purchase code changes; order
        // id, left days and paycode keep what info already held.
        if(returnValue!=null){
            info.setOrderID((String)returnValue.get(ORDERID));
            info.setLeftDay((String)returnValue.get(LEFTDAY));
            info.setPaycode((String)returnValue.get(PAYCODE));//包月扣款的paycode
       }
        info.setPurchasecode(code);
        responseToClient(4,Global.getMessenger(),info);
       
    }
    public void onDialogShow(int code, HashMap<String, Object> returnValue,MessengerInfo mInfo ,final Context mContext,final PurchaseUI mPurchaseUI) 
    {
        LogUtil.e("onDialogShow", "code=" + code+"."+Global.getpayway());
        // A code of 102 with pay way "3" opens a web view at the global redirect URL; every other
        // combination shows the plain result dialog. In both cases the code is then stored
        // globally.
        if(code == 102&&Global.getpayway().equals("3")){
            mPurchaseUI.showWebViewDialog((Context)mContext,code, Global.getRedirect_url(),this, mReqHandler,
                    mRespHandler, returnValue, mInfo);
        }else{
            mPurchaseUI.showResultDialog((Context)mContext, code,
                this, mReqHandler, mRespHandler, returnValue, mInfo);
        }
        
        Global.setRetCode(code);
        
    }

    public void onBillingFinish(MessengerInfo mInfo,Context mContext,PurchaseUI mPurchaseUI)
    {
        LogUtil.e("onBillingfinish", "code=" + mReturnCode
                + "." + PurchaseCode.getReason(mReturnCode));
        // The code goes into the info before the lock is released and bitmaps are freed; the reply
        // is sent next and the dialogs are torn down last.
        mInfo.setPurchasecode(mReturnCode);
        Global.unlock();
        UIConfig.releaseBitmaps();
        responseToClient(7,
                                mMessengerFromService,mInfo);
        //销毁dialog
        mPurchaseUI.destoryDialogs((Context)mContext);
      
    }
    
    public void onInitFinish(int code, MessengerInfo mInfo) 
    {
        LogUtil.e("onInitFinish", "code=" + code
                + "." + PurchaseCode.getReason(code));
                Global.unlock();
                mInfo.setPurchasecode(code);
                
                responseToClient(1,Global.getMessenger(),mInfo);     
    }
 
    public void setASMessenger (Messenger messenger) 
    {
        mMessengerActivity = messenger;
    }
    public void setFromServiceMessenger (Messenger messenger) 
    {
        mMessengerFromService = messenger;
    }
    public void onAuthFinish(BillingArgs mArgs) 
    {
        mInfo.setDyQuestion(mArgs.getDyQuestion());
        mInfo.setSessionID(mArgs.getSessionId());
        // what 6 carries the dynamic question and session id copied just above; replyTo lets the
        // receiver answer the activity side directly.
        Message ms= Message.obtain(null,
                      6, 0, 0);
        try {
            ms.setData(mInfo.writeToBundle());
            ms.replyTo=mMessengerActivity;
            ms.arg2 = 1;
            mMessengerFromService.send(ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void onUnsubscribeFinish(TaskThread aTaskThread,int code) 
    {
        LogUtil.e("onInitFinish", "code=" + code
                + "." + PurchaseCode.getReason(code));
                Global.unlock();
                // Stores mReturnCode, not the code argument; when Purchase calls this method
                // directly right after building the listener, that field still holds its initial
                // 0.
                Global.setRetCode(mReturnCode);
                BillingArgs args=aTaskThread.getmArgs();
                Message msg =mMessage;
                Bundle data=msg.getData();
                // Reports through the TaskThread's info object rather than this listener's mInfo.
                MessengerInfo info=aTaskThread.mInfo;
                info.setPurchasecode(code);
                responseToClient(5, Global.getMessenger(),info);
                
    }
    public void onGetAppInfoFinish(int code,Context mContext,PurchaseUI mPurchaseUI) 
    {
        LogUtil.e("onInitFinish", "code=" + code
                + "." + PurchaseCode.getReason(code));
                mPurchaseUI.destoryDialogs(mContext);
                Global.unlock();
                UIConfig.releaseBitmaps();
                MessengerInfo info =mInfo;
                Bundle data =new Bundle();
                info.readBundle(data);
                // Reports the stored return code; the code argument is only logged.
                info.setPurchasecode(getReturnCode());
                responseToClient(3, Global.getMessenger(),info);
    }
    /**
    * 获取用户点击支付宝返回的按钮类型
    */
   public int getmAlipayType() 
   {
       return mAlipayType;
   }

   public void setmAlipayType(int mAlipayType) 
   {
       InnerPurchaseListener.mAlipayType = mAlipayType;
   }

   /**
    * 将返回值告知请求者
    * @param response
    */
   private void responseToClient(int response, Messenger messenger,MessengerInfo info) 
   {
       // Refreshes mIdToken from the outgoing info. A verification value is attached only when the
       // token has non-blank text, and it is built from the token bytes, the time stamp and the
       // result as a decimal string.
       mIdToken = info.getIDToken();
       if ( mIdToken != null && mIdToken.trim().length() > 0 )
       {
           info.setIdtoken_verf(IdentifyApp.IdTokenService ( mIdToken.getBytes(), info.getTimeStamp(), info.getResult()+""));
       }
       Message ms= Message.obtain(null, 
               response);
       // Every reply built here, like the one in onAuthFinish, sets arg2 to 1.
       ms.arg2 = 1;
       ms.setData(info.writeToBundle());
       try {
           // A RemoteException, for example when the receiving process is gone, is only printed;
           // the caller gets no signal.
           messenger.send(ms);
       } catch (RemoteException e) {
           e.printStackTrace();
       }
   }
 }
