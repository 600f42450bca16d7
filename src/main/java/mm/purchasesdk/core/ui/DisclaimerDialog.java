/*
 * Shows a full-screen, non-cancelable dialog that loads a page into a WebView between title bars
 * and a confirm button. The constructor builds the whole view tree once through
 * getDisclaimerDialogLayout, using inherited helpers for the title bars, the button and the
 * rounded background. The confirm button and the small-title button both end in dismiss, which
 * first calls PurchaseUI.dimissPurchaseDialog. A PurchaseDialog handed in through
 * setPurchaseDialog can later be shown with showPurchaseDialog.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.LogUtil;

/**
 * 商品免责声明
 */
public class DisclaimerDialog extends IAPDialog{
	private final String TAG = "DisclaimerDialog";
	
    /**
     * Fixed view ids that the RelativeLayout rules below refer to; they must differ from each
     * other within mlayout.
     */
    private final int MAIN_TITLEVIEW_ID = 14050001;
	private final int MAIN_BACKBUTTONVIEW_ID = 14050005;
	private final int WEBVIEW_ID = 14050002;
	private final int BUTTON_ID = 14050003;
	private final int COPYRIGHT_ID = 14050004;
	private RelativeLayout mlayout;
	private Drawable mScrollViewDrawable;
	private Button confirmButton;
	/**
	 * Dismisses only while the owning Activity is still running; if it is finishing, the click is
	 * just logged.
	 */
	private View.OnClickListener confirmButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (((Activity) mContext).isFinishing()) {
				LogUtil.e(TAG, "Activity is finished!");
			} else {
				dismiss();
			}
		}
	};
	/**
	 * Same check as the confirm button, used for the button in the small title bar.
	 */
	private View.OnClickListener mTitleBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (((Activity) mContext).isFinishing()) {
				LogUtil.e(TAG, "Activity is finished!");
			} else {
				dismiss();
			}
		}
	};
	private Context mContext;
	private ProgressBar mProgressBar;
	private String mUrl = "";
	private WebView mWebView;
	private int mResultCode;
	private HashMap<String, Object> mReturnObject;
	private InnerPurchaseListener listener;
	private PurchaseUI mPurchaseUI;
	private ImageView mBackBtn;
	private ImageView mFinishBtn;
	private final int BACK_ID = 0x1;
	private final int FINISH_ID = 0x2;
	private Handler mReqHandler;
	private Handler mRespHandler;

	@SuppressWarnings("static-access")
	public DisclaimerDialog(Context context,String url,PurchaseUI iPurchaseUI,MessengerInfo mInfo) {
		// The context must be an Activity, since it is cast here and again in both click
		// listeners.
		super(context,android.R.style.Theme_Translucent,mInfo);
		this.setOwnerActivity((Activity) context);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.mUrl = url;
		this.mPurchaseUI = iPurchaseUI;
		
		mScrollViewDrawable = getRoundDrawable(RoundedCorner, RoundedCorner, RoundedCorner, RoundedCorner, -0x2B2A28);
		// Created before the layout is built because getDisclaimerDialogLayout wraps this button.
		confirmButton = new Button(context);
		
		this.setDialogSize();
		this.setContentView(getDisclaimerDialogLayout(this.mContext));
		// Not cancelable, so the back key and outside touches don't close it. Within this class,
		// only the two buttons call dismiss.
		this.setCancelable(false);
		
	}
	
	/**
	 * @param context Context
	 * @return View layout
	 */
	public  View getDisclaimerDialogLayout(Context context) {
        mlayout = new IAPRelativeLayout(context, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mlayout.setLayoutParams(params);
        mlayout.setBackgroundColor(0x00000000);
        
        RelativeLayout.LayoutParams TitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        View titleLayout = createMainTitleLayout(context);
        titleLayout.setId(MAIN_TITLEVIEW_ID);
        mlayout.addView(titleLayout, TitleParams);
        
        // 副标题
		RelativeLayout.LayoutParams SmallTitleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		SmallTitleParams.addRule(RelativeLayout.BELOW, MAIN_TITLEVIEW_ID);

		View smallTitleLayout = createSmallTitleLayout(context, mBackBtn, mTitleBtnClickListener);
		smallTitleLayout.setId(MAIN_BACKBUTTONVIEW_ID);
		mlayout.addView(smallTitleLayout, SmallTitleParams);
		
		// webview
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		infoParams.addRule(RelativeLayout.BELOW, MAIN_BACKBUTTONVIEW_ID);
		infoParams.addRule(RelativeLayout.ABOVE, BUTTON_ID);
		infoParams.bottomMargin = 15;
		
		mWebView = new WebView(context);
		mWebView.setId(WEBVIEW_ID);	
		mWebView.setBackgroundColor(0x00000000);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		mlayout.addView(mWebView,infoParams);
		
		/**
		 * 添加进度条控件
		 */
		mProgressBar = new ProgressBar(context);
		final RelativeLayout.LayoutParams ProgressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The spinner sits centred over the WebView until the first page finishes loading.
		mlayout.addView(mProgressBar,ProgressParams);
		// shouldOverrideUrlLoading loads every followed link in this same WebView and returns
		// true, so links stay inside the dialog. onPageFinished removes the spinner and nulls it.
		// onPageStarted re-creates the spinner only when it is null, so each new page shows one
		// spinner and the first load doesn't add a second.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.d(TAG,"Finished loading URL: " +url);
				mlayout.removeView(mProgressBar);
				mProgressBar = null;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(mProgressBar == null){
					mProgressBar = new ProgressBar(mContext);
					mlayout.addView(mProgressBar,ProgressParams);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.d(TAG,"progress =" +newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		try{
			// The stored URL is percent-decoded before loading; the one-argument decode uses the
			// platform default charset. Any failure here is only logged, and the dialog still
			// opens without a loaded page.
			String weburl = URLDecoder.decode(mUrl);
			mWebView.loadUrl(weburl);
		} catch(Exception e){
			LogUtil.w("webview", "error" + e);	
		}
        //copyright
        RelativeLayout.LayoutParams copyrightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
		copyrightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		copyrightParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		View copyrightLayout = createCopyRightLayout(context);
		copyrightLayout.setId(COPYRIGHT_ID);
		mlayout.addView(copyrightLayout, copyrightParams); 
        
		RelativeLayout.LayoutParams ButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginTop = 10;
		ButtonParams.leftMargin = marginTop;
		ButtonParams.rightMargin = marginTop;
		ButtonParams.bottomMargin = 30;
		ButtonParams.addRule(RelativeLayout.ABOVE, COPYRIGHT_ID);
		ButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		View confirmButtonLayout = getButtonLayout(confirmButton,confirmButtonListener,"确 定");
		confirmButtonLayout.setId(BUTTON_ID);
		mlayout.addView(confirmButtonLayout, ButtonParams);  
		// This rounded drawable replaces the transparent colour set at the start as the root
		// background.
		mlayout.setBackgroundDrawable(mScrollViewDrawable);
        return mlayout;
    }
	
	/**
	 * Builds a horizontally centred row of two small text labels sized by
	 * UIConfig.mBottomTextFont, with 10 px of bottom padding.
	 */
	public View createCopyRightLayout(Context context) {
		LinearLayout copyrightLayout = new LinearLayout(context);
		LinearLayout.LayoutParams copyrightlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		copyrightLayout.setPadding(0, 0, 0, 10);
		copyrightlayoutParams.bottomMargin = 5;
		copyrightLayout.setOrientation(LinearLayout.HORIZONTAL);
		copyrightLayout.setLayoutParams(copyrightlayoutParams);
		copyrightLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView info1 = new TextView(context);
		LinearLayout.LayoutParams copyrightTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		copyrightTextParams.leftMargin = 5;
		copyrightTextParams.gravity = Gravity.CENTER;

		info1.setGravity(Gravity.CENTER);
		info1.setTextColor(Color.BLACK);
		info1.setLayoutParams(copyrightTextParams);
		info1.setTextSize(UIConfig.mBottomTextFont);
		info1.setText("版权所有 示例公司");
		copyrightLayout.addView(info1);
		
		TextView sdkVersion = new TextView(context);
		LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		versionParams.leftMargin = 5;
		versionParams.gravity = Gravity.CENTER;

		sdkVersion.setGravity(Gravity.CENTER);
		sdkVersion.setTextColor(0xFF818181);
		sdkVersion.setLayoutParams(copyrightTextParams);
		sdkVersion.setTextSize(UIConfig.mBottomTextFont);
		sdkVersion.setText(" MM-IAP v2.5.0");
		copyrightLayout.addView(sdkVersion);
		return copyrightLayout;
	}
	
	/**
	 * load webview
	 * @param url 
	 */
	public void loadUrl(String url){
		// Loads the URL exactly as given, without the decoding the constructor applies to mUrl.
		mWebView.loadUrl(url);
	}

	/**
	 * 隐藏商品免责声明dialog
	 */
	@Override
	public void dismiss() {
		// Calls mPurchaseUI.dimissPurchaseDialog() before closing this dialog; both click
		// listeners reach this path.
		mPurchaseUI.dimissPurchaseDialog();
		super.dismiss();
	}
	
	PurchaseDialog dialog;
	/**
	 * 设置PurchaseDialog
	 * @param dialog
	 */
	public void setPurchaseDialog(PurchaseDialog dialog){
		this.dialog = dialog;
	}
	
	/**
	 * 显示PurchaseDialog
	 */
    public void showPurchaseDialog(){   
    	// setPurchaseDialog has to be called first, or dialog is null here. The check box is set
    	// and the layout callback runs before show, so the dialog opens already updated.
    	dialog.setCheckBox(true);
        dialog.onLayoutCallBack();
        
        dialog.show();
    }
}
