/*
 * Full-screen dialog that reports the outcome of a payment attempt. init sorts the result code
 * into success (101, 102, 104) or failure and picks the heading, icon, colour, detail text and
 * button label, and show builds the layout from those fields. For codes 403, 404 and 115 the main
 * button posts message 0 with the listener to the request handler; otherwise it and the back
 * button log an analytics event, dismiss the dialog and post message 5 carrying the code to the
 * response handler. Dismissing it also hides the purchase dialog held by PurchaseUI.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.da.DAHelper;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

public class ResultDialog extends IAPDialog {

	private final String TAG = "ResultDialog";

	private Context mContext;

	private int mResultCode;

	private Bitmap mResultImg;

	private String mResultMessage = "";

	private String mMessage = "";

	private String mButtonText = "";

	private Button mButton;
	
	private ImageView mBackBtn;

	private int mResultColor;

	private Boolean orderSuccess = true;

	private Drawable mScrollViewDrawable;

	private Drawable mItemBG;

	private Handler mReqHandler;

	private Handler mRespHandler;
	
	private InnerPurchaseListener listener;

	private HashMap<String, Object> mReturnObject;

	private MessengerInfo msginfo;
	
	private TextView mErrorMessage;
	
	private ScrollView mScrollview;

	private PurchaseUI mPurchaseUI;
	
	/**
	 * The branch is chosen by the button label, which init sets to the rebuy text only for codes
	 * 403, 404 and 115. That path checks the Activity is alive, logs the rebuy event, dismisses,
	 * then posts what 0 with arg1 0 and the listener to mReqHandler.
	 */
	private View.OnClickListener mQuitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mButton.getText().equals("重 新 购 买")) {
				if (((Activity) mContext).isFinishing()) {
					LogUtil.e(TAG, "Activity is finished!");
					return;
				}
				DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_fail_rebuy);
				dismiss();
				Message message = mReqHandler.obtainMessage();
				message.what = 0;
				message.obj = listener;
				message.arg1 = 0;
				message.sendToTarget();

			} else {
				// The event depends on device type and code: on mobile, 101 and 102 log success,
				// 104 its own event and anything else the failure event; on other devices only 101
				// and 102 count as success, so 104 is logged with the failure event.
				if(Global.isMobile()){
					if (mResultCode == 102 || mResultCode ==101){
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_success_ok);
					}
					else if(mResultCode == 104){
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_done);
					}else{
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_fail_OK);	
					}
					
					// The event is logged even when the Activity is finishing; only dismissing and
					// delivering the result are skipped.
					if (((Activity) mContext).isFinishing()) {
						LogUtil.e(TAG, "Activity is finished!");
						return;
					}
				}else{
					if (mResultCode == 102 || mResultCode ==101){
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_success_ok);
					}
					else{
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_fail_ok);	
					}
					
					if (((Activity) mContext).isFinishing()) {
						LogUtil.e(TAG, "Activity is finished!");
						return;
					}
				}
				dismiss();
				// The listener carries the code and return object to the handler of message 5; for
				// code 102 the message has arg1 = 102.
				listener.setReturnCode(mResultCode);
				listener.setReturnObject(mReturnObject);
				Message message = mRespHandler.obtainMessage();
				message.what = 5;
				message.obj = listener;
				message.arg1 = mResultCode;
				message.sendToTarget();
			}
		}
	};

	/**
	 * Unlike the main button, the Activity is checked first, so nothing is logged once it is
	 * finishing; it also hides the progress dialog before posting the same message 5 as the
	 * confirm path.
	 */
	private View.OnClickListener mBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((Activity) mContext).isFinishing()) {
				LogUtil.e(TAG, "Activity is finished!");
				return;
			}
			// 104 logs the same event on both device types, 102 a device-specific success event,
			// and every other code, 101 included, a back-after-failure event.
			if((mResultCode ==102) || (mResultCode==104)){
				if(Global.isMobile()){
					if(mResultCode == 104){
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_back);
					}else{
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_success_back);
					}
				}else{
					if(mResultCode == 104){
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_back);
					}else{
						DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_success_back);
					}
				}
				
			}else{
				if(Global.isMobile()){
					DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_fail_back);
				}else{
					DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_first_back);
				}
			}
			dismiss();
			mPurchaseUI.dimissProgressDialog();
			listener.setReturnCode(mResultCode);
			listener.setReturnObject(mReturnObject);
			Message message = mRespHandler.obtainMessage();
			message.what = 5;
			message.arg1 = mResultCode;
			message.obj = listener;
			message.arg1 = mResultCode;
			message.sendToTarget();
		}
	};

	/**
	 * The context must be an Activity, since it is cast here and in each isFinishing check. All
	 * fields are assigned before init because its failure path reads mReturnObject and msginfo.
	 */
	public ResultDialog(Context context, InnerPurchaseListener listener, Handler req,
			Handler resp, int value,
			HashMap<String, Object> returnObject, MessengerInfo msginfo,PurchaseUI purchaseUI) {
		super(context, android.R.style.Theme_Translucent, msginfo);
		setOwnerActivity((Activity) context);
		// Android requires window features to be requested before content is set, which show does
		// later through setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mResultCode = value;
		mReqHandler = req;
		mRespHandler = resp;
		this.listener = listener;
		mReturnObject = returnObject;
		mPurchaseUI = purchaseUI;
		this.msginfo = msginfo;
		mButton = new Button(mContext);
		init(value);
		initDrawable();
	}

	private void initDrawable() {
		mScrollViewDrawable = getRoundDrawable(RoundedCorner, RoundedCorner,
				RoundedCorner, RoundedCorner, 0xFFD4D5D8);
	}

	/**
	 * Re-runs init so heading, icon, message and button label follow the new code; the layout
	 * picks them up only on the next show, because getResultLayout reads these fields when it
	 * builds the views.
	 */
	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
		init(mResultCode);
	}

	private void init(int value) {

		// 104 gets its own heading and the reason text for 104, while 101 and 102 both show the
		// reason text for 102.
		if (value == 102 || value == 104 || value == 101) {
			if(value == 104){
				mResultMessage = "你已经购买了此商品，请继续使用";
			}else{
				mResultMessage = "支 付 成 功";
			}
			
			mButtonText = "确 定";
			mResultImg = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/icon_success.gif");
			mResultColor = 0xFF57694A;
			if(value == 104){
				mMessage = PurchaseCode.getReason(value);
			}else{
				mMessage = PurchaseCode.getReason(102);
			}
			
			orderSuccess = true;
		}else {
			mResultMessage = "支 付 失 败";
			orderSuccess = false;
			mResultColor = 0xFFB83B3B;
			// A null return object selects the info icon, any other value the failure icon.
			if (mReturnObject == null) {
				LogUtil.e(TAG, "mReturnObject null order fail =" + value);
				mResultImg = UIConfig.readImageFile(mContext,
						"mmiap/image/vertical/icon_info.gif");

			} else {
				
				LogUtil.e(TAG, "mReturnObject order fail =" + value);
				mResultImg = UIConfig.readImageFile(mContext,
						"mmiap/image/vertical/icon_false.gif");

			}
			// A non-empty message from msginfo wins and gets the numeric code appended, e.g.
			// message "X" with code 403 gives "X403"; otherwise the reason for the code is shown.
			if(msginfo.getMessage() != null && msginfo.getMessage().length() != 0){
				mMessage = msginfo.getMessage() + value;
			}else{
				mMessage = PurchaseCode.getReason(value);
			}
			
			if (value == 403
					|| value == 404
					|| value == 115) {
				mButtonText = "重 新 购 买";
				
			}else{
				mButtonText = "确 定";
			}
		}
		// The nine-patch background is loaded once and kept across later init calls; if the image
		// cannot be read, mItemBG stays null and the info block has no background.
		if (mItemBG == null) {
			Bitmap localbmp = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (localbmp != null) {
				byte[] tempbyte = localbmp.getNinePatchChunk();
				NinePatch.isNinePatchChunk(tempbyte);
				mItemBG = new NinePatchDrawable(localbmp, tempbyte,
						new Rect(), null);
			}
		}
	}

	/**
	 * Size and content are set on every show, so the layout reflects the current fields. With
	 * cancel disabled the back key does nothing; the dialog closes through its buttons or an
	 * outside dismiss call.
	 */
	@Override
	public void show() {
		setDialogSize();
		setContentView(getResultLayout());
		setCancelable(false);
		super.show();
	}

	/**
	 * Stacks main title, small title with back button, info block, main button, the tip (success
	 * only) and bottom bar, inside a scroll view with the rounded background; fillViewport
	 * stretches the body when it is shorter than the screen.
	 */
	public View getResultLayout() {


		LinearLayout bodyLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setLayoutParams(lp);

		bodyLayout.addView(createMainTitleLayout(mContext));
		bodyLayout.addView(createSmallTitleLayout(mContext,mBackBtn, mBackBtnClickListener));

		View infoLayout = getInfoLayout();
		bodyLayout.addView(infoLayout);

		bodyLayout.addView(getButtonLayout(mButton, mQuitListener, mButtonText));

		if (orderSuccess == true) {
			bodyLayout.addView(getTipTextLayout());
		}
		bodyLayout.addView(createBottomLayout(mContext));
		mScrollview = new ScrollView(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollview = new ScrollView(mContext);
		mScrollview.setLayoutParams(layoutParams);
		mScrollview.setFillViewport(true);
		mScrollview.setBackgroundDrawable(mScrollViewDrawable);
		mScrollview.addView(bodyLayout);
		return mScrollview;
	}

	/**
	 * The fixed-height block is split between the icon row and the detail text. With density below
	 * 1 the row takes 65% of mResultInfoLayoutHeight, otherwise 75%; e.g. a height of 200 gives a
	 * row of 150, and the text box gets 200 - 150 - 2 = 48 after the 2-pixel divider.
	 */
	private View getInfoLayout() {
		LinearLayout infoLayout = new LinearLayout(mContext);
		int mScreenWidth = Global.mScreenWidth;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UIConfig.mResultInfoLayoutHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = UIConfig.TopMargin;
		params.leftMargin = 5;
		params.rightMargin = 5;
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setLayoutParams(params);
		infoLayout.setBackgroundDrawable(mItemBG);

		int imgRowH = 0;
		if(Global.mDensityDpi < 1.0F){
			imgRowH = (int) (UIConfig.mResultInfoLayoutHeight * 0.65);
		}else{
			imgRowH = (int) (UIConfig.mResultInfoLayoutHeight * 0.75);
		}

		LinearLayout resultLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imgRowH);
		resultLayout.setOrientation(LinearLayout.HORIZONTAL);
		resultLayout.setLayoutParams(params2);
		resultLayout.setGravity(Gravity.CENTER);
		ImageView iv = new ImageView(mContext);

		iv.setImageBitmap(mResultImg);
		resultLayout.addView(iv);

		TextView tv = new TextView(mContext);
		tv.setTextSize(25);
		
		tv.setTextColor(mResultColor);
		tv.setGravity(Gravity.CENTER);
		tv.setText(mResultMessage);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.leftMargin = 10;
		params3.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(params3);
		resultLayout.addView(tv);

		infoLayout.addView(resultLayout);

		TextView line = new TextView(mContext);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2));

		Drawable img = new BitmapDrawable(UIConfig.readImageFile(mContext,
				"mmiap/image/vertical/line.png"));
		line.setBackgroundDrawable(img);
		infoLayout.addView(line);

		mErrorMessage = new TextView(mContext);
		int textHeight = UIConfig.mResultInfoLayoutHeight-imgRowH ;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				textHeight- 2);

		params1.gravity = Gravity.CENTER;
		mErrorMessage.setGravity(Gravity.CENTER);
		mErrorMessage.setLayoutParams(params1);
		mErrorMessage.setTextColor(0xFF818181);
		mErrorMessage.setText(mMessage);
		// Detail text under 25 characters is drawn at size 15, longer text at 12 so it fits the
		// fixed height.
		if(mMessage.length()<25){
			mErrorMessage.setTextSize(15);
		}else{
			mErrorMessage.setTextSize(12);
		}
		infoLayout.addView(mErrorMessage);

		return infoLayout;
	}

	/**
	 * The tip shows the prompt message from Global, falling back to a built-in text when that is
	 * null.
	 */
	private View getTipTextLayout() {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.leftMargin = 10;
		lparams.rightMargin = 10;
		lparams.topMargin = 10;
		lparams.bottomMargin = 10;
		layout.setLayoutParams(lparams);
		layout.setBackgroundDrawable(DrawableUtil.getInfoBackground(
				Color.WHITE, 10, 10));
		layout.setPadding(6, 6, 6, 6);

		TextView tv = new TextView(mContext);
		tv.setTextColor(0xFF818181);
		String reminder = Global.getPrompMsg();
		if(reminder == null)
			reminder = "欢迎您使用中国移动手机话费支付功能，您可登陆a.10086.cn或拨打10086查询购买记录.";
		tv.setText(reminder);
		tv.setTextSize(UIConfig.mProductInfoFont);
		tv.setLineSpacing(1, 1.3F);
		layout.addView(tv);
		return layout;
	}

	/**
	 * Closing the result also hides PurchaseUI's purchase dialog, so both button paths leave no
	 * purchase dialog on screen.
	 */
	@Override
	public void dismiss() {
		mPurchaseUI.dimissPurchaseDialog();
		super.dismiss();
	}
}
