/*
 * Keeps one instance of each payment dialog (splash, progress, purchase, result, bind and web
 * view) and shows, hides and rebuilds them for the hosting Activity. Each show method casts its
 * Context to Activity and does nothing once that Activity is finishing. The purchase, result and
 * bind show methods first record their arguments in PurchaseData, ResultData and BindData, so
 * RestartDialogs can dismiss each showing dialog and build it again with the same inputs.
 * destoryDialogs dismisses the progress, purchase, result, web view and bind dialogs, finishes the
 * Activity and clears those references, so later show calls construct fresh dialogs.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.LogUtil;

public class PurchaseUI {

	private BindDialog mBindDialog;
	private ProgressDialog mProgressDialog;
	private WebViewLayout mWebViewDialog;
	private PurchaseDialog mPurchaseDialog;
	private ResultDialog mResultDialog;
	
	private SplashDialog mSplashDialog;
	
	/**
	 * The cached splash dialog is reused only while its owner is this same Activity; a dialog
	 * owned by another Activity is replaced, and show is skipped when it is already visible.
	 */
	public void showSplashDialog(Context context, MessengerInfo msginfo) {
		Activity activity = (Activity)context;
		if (!activity.isFinishing()) {
			if(mSplashDialog == null || mSplashDialog.getOwnerActivity() != context){
				mSplashDialog = new SplashDialog(activity, msginfo);
			}
			if(!mSplashDialog.isShowing())
				mSplashDialog.show();
		}
	}
	
	/**
	 * Same reuse rule as the splash dialog: a new instance is built only when none exists or the
	 * cached one belongs to another Activity.
	 */
	public void showProgressDialog(Context mContext){
		if (!((Activity)mContext).isFinishing()) {
			if(mProgressDialog == null || mProgressDialog.getOwnerActivity() != mContext){
				mProgressDialog = new ProgressDialog(mContext);
			}
			if(!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

	}	
	/**
	 * Arguments are saved before the finishing check so RestartDialogs can replay them. A dialog
	 * already built on this context is updated with the new args instead of being rebuilt; either
	 * way initLayout runs before show, and the progress dialog is hidden once the purchase dialog
	 * is up.
	 */
	public void showPurchaseDialog(Activity context, BillingArgs args, MessengerInfo msginfo) {
		mPurchaseData = new PurchaseData();
		mPurchaseData.args = args;
		mPurchaseData.context = context;
		mPurchaseData.info = msginfo;
		if (!context.isFinishing()) {
			if(mPurchaseDialog == null  || mPurchaseDialog.getContext() != context){
				mPurchaseDialog = new PurchaseDialog(context, args, msginfo, this);
			}else{
				mPurchaseDialog.update(args);
			}
			mPurchaseDialog.initLayout();
			mPurchaseDialog.show();
			dimissProgressDialog();
		}
	}

	/**
	 * Precondition: showPurchaseDialog, initPurchaseDialog or setPurchaseDialog has already set
	 * mPurchaseDialog.
	 */
	public void refreshCheckCode(BillingArgs args) {
		mPurchaseDialog.refreshCheckCode(args);
	}

	public void showResultDialog(Context context,
			int code, 
			InnerPurchaseListener listener, 
			Handler req,
			Handler resp, 
			HashMap<String, Object> returnObject, 
			MessengerInfo msginfo) {
		mResultData = new ResultData();
		mResultData.code = code;
		mResultData.ctx = context;
		mResultData.info = msginfo;
		mResultData.listener = listener;
		mResultData.req = req;
		mResultData.resp = resp;
		mResultData.returnObject = returnObject;
		Activity activity = (Activity)context;
		if (!activity.isFinishing()) {
			// For codes 403, 404 and 115 the progress dialog is left as it is; any other code
			// hides it before the result appears.
			if(code!=403 && code!=404 && code != 115) {
				if(mProgressDialog!=null)
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
			}
			// A new ResultDialog is built on every call, and the field then points to it.
			mResultDialog = new ResultDialog(activity, listener, req, resp, code, returnObject,msginfo,this);
			mResultDialog.show();
		}
	}

	public void showBindDialog(Context mContext, int code,
			InnerPurchaseListener listener, Handler req, Handler resp, MessengerInfo msginfo,BillingArgs purArgs) {
		
		mBindData = new BindData();
		mBindData.args = purArgs;
		mBindData.code = code;
		mBindData.ctx = mContext;
		mBindData.info = msginfo;
		mBindData.listener = listener;
		mBindData.req = req;
		mBindData.resp = resp;
		Activity activity = (Activity)mContext;
		
		if (!activity.isFinishing()) {
			if(code!=403 && code!=404 && code != 115) {
				if(mProgressDialog!=null)
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
			}
			mBindDialog = new BindDialog(activity, req, resp, listener, purArgs,msginfo, this);
			// Code 1 sets the bind dialog's isPurchased flag before it is shown.
			if( 1 == code) 
				mBindDialog.isPurchased = true;
			mBindDialog.show();
		}
	}

	public void showWebViewDialog(Context mContext,
			int type, 
			String url, 
			InnerPurchaseListener listener,
			Handler reqHandler, 
			Handler respHandler, 
			HashMap<String, Object> returnObject, 
			MessengerInfo msginfo) {
		if (!((Activity)mContext).isFinishing()) {
			// type is tested against the same three codes that decide whether showResultDialog
			// keeps the progress dialog.
			if(type !=403 && type!=404 && type!=115)
				mProgressDialog.dismiss();
			mWebViewDialog = new WebViewLayout(mContext, listener, reqHandler,respHandler, url, type, returnObject, msginfo,this);
			mWebViewDialog.show();
		}
	}

	public void dimissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()){	
			mProgressDialog.dismiss();
		}	
	}

	/**
	 * Replaces the cached purchase dialog, so later refreshCheckCode and dimissPurchaseDialog
	 * calls act on the given instance.
	 */
	public void setPurchaseDialog(PurchaseDialog pdialog) {
		this.mPurchaseDialog = pdialog;
	}
	
	/**
	 * Builds a purchase dialog only when none is cached; it neither shows it nor records
	 * PurchaseData.
	 */
	public void initPurchaseDialog(Context ctx, BillingArgs purArgs, MessengerInfo msginfo){
		if(null == this.mPurchaseDialog)
			this.mPurchaseDialog = new PurchaseDialog(ctx, purArgs, msginfo, this);
	}

	public void dimissPurchaseDialog() {
		if (mPurchaseDialog != null && mPurchaseDialog.isShowing()){
			mPurchaseDialog.dismiss();
		}
	}

	public void dimissWebViewDialog() {
		if (mWebViewDialog != null && mWebViewDialog.isShowing()) 
			mWebViewDialog.dismiss();
	}

	/**
	 * The toast text is whatever PurchaseCode.getReason returns for the code.
	 */
	public static void showToast(Context mContext, int code) {
		Toast.makeText(mContext, PurchaseCode.getReason(code),
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * Last arguments given to showResultDialog, replayed by RestartDialogs.
	 */
	private ResultData mResultData;
	
	private PurchaseData mPurchaseData;
	private BindData mBindData;
	/**
	 * Snapshot of the showBindDialog arguments so RestartDialogs can call it again with identical
	 * values.
	 */
	private class BindData{
		Context ctx;
		int code;
		InnerPurchaseListener listener;
		Handler req;
		Handler resp;
		MessengerInfo info;
		BillingArgs args;
	}
	private class PurchaseData{
		BillingArgs args;
		Context context;
		MessengerInfo info;
	}
	private class ResultData{
		Context ctx;
		int code;
		InnerPurchaseListener listener;
		Handler req;
		Handler resp;
		HashMap<String, Object> returnObject;
		MessengerInfo info;
	}
	/**
	 * Dismisses only the dialogs that are showing, then finishes the Activity unless it is already
	 * finishing. The splash dialog and the saved data objects are not touched.
	 */
	public void destoryDialogs(Context context)
	{
		LogUtil.d("PurchaseUI", "destoryDialogs context = "+context);
		if(mProgressDialog!=null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		
		if(mPurchaseDialog!=null){
			if(mPurchaseDialog.isShowing()){
				mPurchaseDialog.dismiss();
			}
		}
		
		if(mResultDialog!=null){
			if(mResultDialog.isShowing()){
				mResultDialog.dismiss();
			}
		}
		
		if(mWebViewDialog!=null){
			if(mWebViewDialog.isShowing()){
				mWebViewDialog.dismiss();
			}
		}
		if(mBindDialog!=null){
			if(mBindDialog.isShowing()){
				mBindDialog.dismiss();
			}
		}
		
		// A null context survives the cast and is caught by the null test before finish.
		Activity activity = (Activity)context;
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
			LogUtil.d("PurchaseUI", "Activity is finish");
		}
		
		// Clearing the references makes every following show call construct new dialogs rather
		// than reuse dismissed ones.
		mProgressDialog = null;
		mPurchaseDialog = null;
		mResultDialog = null;
		mWebViewDialog = null;
		mBindDialog = null;
	}
	
	/**
	 * Only dialogs currently showing are rebuilt: each is dismissed, its reference cleared and its
	 * show method called with the saved data. Progress and purchase use the context passed here,
	 * while result and bind reuse the context saved when they were first shown; splash and web
	 * view are not restarted.
	 */
	public void RestartDialogs(Context context)
	{
		LogUtil.d("PurchaseUI", "destoryDialogs context = "+context);
		if(mProgressDialog!=null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
				showProgressDialog(context);
			}
		}
		
		if(mPurchaseDialog!=null){
			if(mPurchaseDialog.isShowing()){
				mPurchaseDialog.dismiss();
				// Nulling first forces showPurchaseDialog to construct a new dialog instead of
				// taking its update path.
				mPurchaseDialog = null;
				showPurchaseDialog((Activity)context, mPurchaseData.args, mPurchaseData.info);
			}
		}
		
		if(mResultDialog!=null){
			if(mResultDialog.isShowing()){
				mResultDialog.dismiss();
				mResultDialog = null;
				showResultDialog(mResultData.ctx, mResultData.code, mResultData.listener, mResultData.req, mResultData.resp, mResultData.returnObject, mResultData.info);
			}
			
		}
		
		if(mBindDialog!=null){
			if(mBindDialog.isShowing()){
				mBindDialog.dismiss();
				mBindDialog = null;
				showBindDialog(mBindData.ctx, mBindData.code, mBindData.listener, mBindData.req, mBindData.resp, mBindData.info, mBindData.args);
			}
		}
		
		}
}
