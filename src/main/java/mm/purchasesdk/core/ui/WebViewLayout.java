/*
 * Shows a web page in a full-screen translucent dialog, under a title bar with a back button, a
 * logo and a finish button. The constructor stores the handlers, listener and result data and
 * URL-decodes the address. The views are not built until show() calls getWebViewLayout(), which
 * then loads that address. Tapping either title button records which button it was on the
 * listener, copies the stored result code and return object onto it, and posts it to the request
 * handler. dismiss() also closes the purchase dialog held by PurchaseUI.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

//用来显示Html网页的Layout
public class WebViewLayout extends IAPDialog {
	private final String TAG = "WebViewLayout" ;
	private RelativeLayout mlayout ;
	private WebView mWebView;// 显示网页的控件
	private String mUrl;
	private ProgressBar mProgressBar;
	private final int BACK_ID = 1 ; 
	private final int FINISH_ID = 2 ; 
	private Context mContext; //引用Activity的句柄
	private Drawable mScrollViewDrawable; 
	private Handler mReqHandler;
	private Handler mRespHandler;
	private InnerPurchaseListener listener ;
	private int mResultCode ;
	private HashMap<String , Object> mReturnObject ;
	private ImageView mBackBtn , mFinishBtn ;
	private PurchaseUI mPurchaseUI ;
	//标题点击事件监听
	private View.OnClickListener mTitleBtnClickListener = new View.OnClickListener(){

		// Returns before showing any progress dialog if the owning Activity is finishing, because
		// UI attached to a dying Activity cannot be shown. The cast assumes the context is an
		// Activity, as the constructor also does.
		@Override
		public void onClick(View view) {
			if(((Activity)mContext).isFinishing())
			{
				LogUtil.e(TAG, "Activity is finished!");
				return ;
			}
			mPurchaseUI.showProgressDialog(mContext) ;
			int id = view.getId() ;
			Message m = mReqHandler.obtainMessage() ;
			// The ids 1 and 2 are the ones given to the back and finish images in
			// createAlipayMainTitleLayout. Any other id leaves the type unset, but the message is
			// still sent.
			switch(id)
			{
			case BACK_ID:
				//点击返回
				LogUtil.d(TAG, "onClick KAlipayBackButtonType");
				listener.setmAlipayType(1);
				break ;
			case FINISH_ID:
				//点击完成
				LogUtil.d(TAG, "onClick KAlipayFinishButtonType");
				listener.setmAlipayType(2);
				break ;
			}
			// These are the result code and return object passed to the constructor, forwarded
			// unchanged whichever button was pressed.
			listener.setReturnCode(mResultCode) ;
			listener.setReturnObject(mReturnObject);
			Global.setIsTradeIDQuery(true);
			// The message comes from mReqHandler, so it is delivered there with what and arg1 both
			// 2 and the listener as its payload.
			m.what = 2 ;
			m.arg1 = 2 ;
			m.obj = listener ;
			m.sendToTarget() ;
		}
	} ;
	/**
	 * requestFeature must run before any content view is set, and show() sets the content only
	 * later, so this order must be kept.
	 */
	public WebViewLayout(Context context,InnerPurchaseListener listener,Handler mReqHandler,Handler mRespHandler,String url,int resultCode,HashMap<String, Object> returnObject,MessengerInfo messengerinfo,PurchaseUI purchaseUI)
	{
		super(context, android.R.style.Theme_Translucent,messengerinfo) ;
		setOwnerActivity((Activity)context) ;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE) ;
		this.mPurchaseUI = purchaseUI ;
		this.mContext = context ;
		this.mReqHandler = mReqHandler ;
		this.mRespHandler = mRespHandler ;
		this.listener = listener ;
		// Decodes percent escapes and '+' once, so "a%3Db+c" becomes "a=b c". A malformed escape
		// throws IllegalArgumentException, which this catch does not handle.
		try {
			url = URLDecoder.decode(url, "utf-8") ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.mUrl = url ;
		LogUtil.d(TAG, "murl ="+mUrl);
		this.mResultCode = resultCode ;
		this.mReturnObject = returnObject ;
		// Grey rounded background with the RoundedCorner radius on all four corners, later drawn
		// behind the web view.
		mScrollViewDrawable = getRoundDrawable(RoundedCorner, RoundedCorner,
				RoundedCorner, RoundedCorner, 0xffd4d5d8);
	}
	
	/**
	 * Builds a new view tree and WebView on every call and starts loading mUrl, so each show()
	 * reloads the page from the beginning.
	 */
	public View getWebViewLayout(Context context)
	{
		mlayout = new RelativeLayout(context) ;
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) ;
		mlayout.setLayoutParams(layoutparams) ;
		mlayout.setBackgroundColor(Color.TRANSPARENT) ; //去除Activity将带来Window的背景色
		//添加title
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
		View titleView = createAlipayMainTitleLayout(context, mBackBtn, mFinishBtn, mTitleBtnClickListener) ;
		// The web view's BELOW rule refers to this id to place the page under the title bar.
		titleView.setId(10001) ;
		mlayout.addView(titleView,titleParams) ;
		
		//创建属性参数
		RelativeLayout.LayoutParams webviewlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		webviewlp.addRule(RelativeLayout.BELOW, 10001) ;
		mWebView = new WebView(context);
		mWebView.setBackgroundColor(Color.TRANSPARENT) ;
		mWebView.setBackgroundDrawable(mScrollViewDrawable) ;
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)) ;
		mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		mWebView.requestFocus(); // 获取焦点
		// addView with webviewlp replaces the LinearLayout params set on the WebView above, so the
		// web view fills the space below the title.
		mlayout.addView(mWebView,webviewlp);
		//添加进度条
		mProgressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams ProgressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT) ;
		// Added after the WebView, so the spinner is drawn centred on top of the page.
		mlayout.addView(mProgressBar, ProgressParams) ;
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当点击链接时,希望覆盖而不是打开新窗口
				mWebView.loadUrl(url); // 加载新的url
				return true; // 返回true,代表事件已处理,事件流到此终止
			}
			
			@Override
			public void onPageFinished(WebView view, String url){
				LogUtil.d(TAG, "Finished loading URL: " +url);
				// Removing the spinner and nulling the field lets onPageStarted tell that a new
				// spinner is needed for the next page.
				mlayout.removeView(mProgressBar) ; 
				mProgressBar = null ;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Adds a spinner only when none is present, so a redirect or a second start before
				// the page finishes does not stack spinners.
				if(mProgressBar == null)
				{
					mProgressBar = new ProgressBar(mContext) ;
					mlayout.addView(mProgressBar, ProgressParams) ;
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress){
				LogUtil.d(TAG, "progress ="+progress);
				super.onProgressChanged(view, progress) ;
			}
		});
		try{
			// A failed load is only logged. The dialog stays open with an empty page, and the
			// title buttons still work.
			mWebView.loadUrl(mUrl);//获取挂载的url
		}catch(Exception e){
			LogUtil.w("webview", "error"+e);
		}
		return mlayout;
	}
	
	/**
	 * 购买界面主界面标题
	 * @param context
	 * @param mBackBtn
	 * @param mFinishBtn
	 * @param listener
	 * @return
	 */
	public View createAlipayMainTitleLayout(Context context,ImageView mBackBtn,ImageView mFinishBtn,View.OnClickListener listener) {
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams LParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		//设置大小
		layout.setPadding(0, UIConfig.mSmallTopPadding, 0,
				UIConfig.mSmallBottomPadding);
		layout.setLayoutParams(LParams);
		layout.setBackgroundDrawable(mMainTitleBG) ;
		//左边的返回按钮
		ImageView mBackImage = new ImageView(context) ;
		// The ids set here are the BACK_ID and FINISH_ID values the click listener switches on.
		// The tags are not read in this class.
		mBackImage.setTag(0) ;
		mBackImage.setId(1) ;
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp8.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mBackImage.setBackgroundColor(Color.TRANSPARENT);
		mBackImage.setImageBitmap(mTopBackBtnBG);
		mBackImage.setPadding(5, 0, 0, 0);
		mBackImage.setOnClickListener(listener) ;
		layout.addView(mBackImage, lp8);
		RelativeLayout.LayoutParams lp7;
		// At a density below 1 the logo gets a fixed 110 by 40 pixel box. Otherwise it takes the
		// bitmap's own size.
		if(Global.mDensityDpi < 1)
		{
			lp7 = new RelativeLayout.LayoutParams(
				110, 40);
		}
		else
		{
			lp7 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		lp7.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView centerImg = new ImageView(context) ;
		centerImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		centerImg.setImageBitmap(UIConfig.getBitmapFromAssert(mContext, "mmiap/image/vertical/logo1.png"));
		layout.addView(centerImg,lp7) ;
		
		
		//右边关闭或完成按钮
		ImageView mFinishImage = new ImageView(context) ;
		mFinishImage.setTag(1) ;
		RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so this centres the button vertically and pins it to the
		// right edge.
		lp9.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lp9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		mFinishImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mFinishImage.setId(2) ;
		mFinishImage.setBackgroundColor(Color.TRANSPARENT);
		mFinishImage.setImageBitmap(mFinishBtnBG ) ;
		mFinishImage.setPadding(0, 0, 5, 0);
		mFinishImage.setOnClickListener(listener) ;
		layout.addView(mFinishImage, lp9);
		return layout;
	}
	
	
	@Override
	public void show() {
		// The content is built and set on every show, and the dialog cannot be cancelled, so the
		// back key does not close it and only the title buttons lead out.
		setDialogSize();
		setContentView(getWebViewLayout(mContext));
		setCancelable(false);
		super.show();
	}

	/**
	 * Only valid after show(), because mWebView is created in getWebViewLayout and is null until
	 * then.
	 */
	public void loadUrl(String url){
		mWebView.loadUrl(url);
	}
	@Override
	public void dismiss()
	{
		// Closes the purchase dialog first, so both dialogs go away together.
		mPurchaseUI.dimissPurchaseDialog();
		super.dismiss() ;
	}
}
