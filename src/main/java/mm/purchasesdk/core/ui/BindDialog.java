/*
 * Builds and runs a full-screen payment confirmation dialog that the user cannot cancel. It shows
 * product details, the phone number stored through DBProvider, and then either an
 * already-purchased note with an active button or a verification-code row with a greyed button.
 * show() loads nine-patch backgrounds, then builds a portrait or landscape view tree inside a
 * ScrollView. It keeps references to the sub-layouts so the change and get links can later remove
 * and rebuild them in place. The isPurchased and isPurchased_temp flags, mPhoneNum and those
 * layout fields are the state those handlers rewrite. The dialog closes through its click
 * handlers, which post a message to the request or response Handler or call the listener's
 * onBillingFinish.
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
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.da.DAHelper;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

public class BindDialog extends IAPDialog
{
	/**
	 * Log tag used when the back button is pressed while the owning activity is already finishing.
	 */
	private final String TAG = "PurchaseDialog";
	
	private ImageView	mBackBtn;
	private BillingArgs mBillingArgs;
	/**
	 * Read from DBProvider in the constructor. The change link clears it to an empty string, after
	 * which only text typed into mPhoneTxt counts when requesting a code.
	 */
	private String mPhoneNum = "";
	private EditText mPhoneTxt;
	private EditText mPhoneTxt2;
	private Boolean isNeedInput = true;
	private ScrollView mScrollview;
	private boolean needPwdTxt = true;
	/**
	 * Set by the caller before show(). When true, the layouts show the already-purchased note and
	 * an enabled, relabelled button instead of the verification-code row.
	 */
	public boolean isPurchased = false;
	/**
	 * Holds the value isPurchased had when the change link was tapped, so the get link can restore
	 * the purchased view if the same number is typed again.
	 */
	public boolean isPurchased_temp = false;

	// 点击返回按钮
	private View.OnClickListener backListener;

	// 确认支付按钮
	private View.OnClickListener okButtonListener;

	/**
	 * View ids compared in mEditOnFocusListener and mEditTouchListener. Both edit fields are given
	 * id 2, so both match ID_SMS_CODE_TXT.
	 */
	private static final int ID_CODE_TXT        = 0;
	private static final int ID_PWD_TXT         = 1;
	private static final int ID_SMS_CODE_TXT = 2;
	private static final int ID_SMS_CODE_TXT2 = 3;

	private Boolean isLandscape = false;
	private Context mContext;
	private PurchaseUI mPurchaseUI;
	

	/**
	 * Created on the first touch-down in mPhoneTxt and reused on later touches.
	 */
	private KeyBoardLayout keyBoardLayout = null;
	/**
	 * Root of the content rows. It is rebuilt on every show() and edited in place by the change
	 * and get links.
	 */
	private LinearLayout mMainLayout;
	/**
	 * References kept so the link handlers can remove these rows from mMainLayout and insert fresh
	 * ones.
	 */
	private LinearLayout m_alreadyPurchaLayout;
	private TextView m_phonenumView;
	private LinearLayout m_PhomeNumLayout;
	private LinearLayout m_TipTextLayout;
	private LinearLayout m_ButtonLayout;
	private View m_ButtomLogoLayout;
	private LinearLayout m_ModifyLayout;
	/**
	 * Replaced by the link handlers, because the old Button is still a child of the removed
	 * m_ButtonLayout and Android refuses to add a view that already has a parent.
	 */
	private Button		   mConfirmBtn;
	private View           mProductInfoView;
	private TextView       mSetPhoneNumBtn;
	private TextView       mmodifytPhoneNumBtn;
	/**
	 * Nine-patch backgrounds loaded lazily by initDrawable(). Each stays null if its image cannot
	 * be read, and stays cached across repeated show() calls.
	 */
	private Drawable       mEditFocusedDrawable = null;
	private Drawable       mEditUnFocusedDrawable = null;
	private Drawable       mItemBG = null;
	private Drawable       mProductBG = null;
	private Drawable       mPhoneBG = null;
	private Drawable        mPasswordBG = null;
	private Drawable		mScrollViewDrawable;
	private Drawable		mLineDrawable;
	private Drawable		mThirdPayBG = null;
	private Drawable		mOkBtnGry = null;
	private Bitmap			mThirdPayLogo = null;
	
	/**
	 * The request handler receives the code request (what 2) from the get link. The response
	 * handler receives the back-button result (what 5).
	 */
	private Handler mReqHandler;
	private Handler mRespHandler;
	private InnerPurchaseListener mListener;

	/**
	 * Ignores hasFocus and switches only on the view id. Both fields carry id 2, so the
	 * ID_SMS_CODE_TXT branch runs whenever either field gains or loses focus. That branch gives
	 * mPhoneTxt the focused background and mPhoneTxt2 the plain one.
	 */
	private View.OnFocusChangeListener mEditOnFocusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			switch(view.getId())
			{
			case ID_CODE_TXT:
				if (mPhoneTxt != null)
					mPhoneTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				if (mPhoneTxt2 != null)
					mPhoneTxt2.setBackgroundDrawable(mEditUnFocusedDrawable);
				break;
			case ID_PWD_TXT:
				if (mPhoneTxt != null)
					mPhoneTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				if (mPhoneTxt2 != null) 
					mPhoneTxt2.setBackgroundDrawable(mEditUnFocusedDrawable);
				break;
			case ID_SMS_CODE_TXT:
				if (mPhoneTxt != null)
					mPhoneTxt.setBackgroundDrawable(mEditFocusedDrawable);
				if (mPhoneTxt2 != null)
					mPhoneTxt2.setBackgroundDrawable(mEditUnFocusedDrawable);
				break;
			case ID_SMS_CODE_TXT2:
				if (mPhoneTxt != null)
					mPhoneTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				if (mPhoneTxt2 != null)
					mPhoneTxt2.setBackgroundDrawable(mEditFocusedDrawable);
				break;
			}
		}
	};

	/**
	 * On touch-down, opens the custom keyboard over mMainLayout and hides the product info block
	 * to make room. Returning false lets the EditText still handle the touch itself, for example
	 * to place the cursor.
	 */
	private View.OnTouchListener mEditTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(keyBoardLayout == null)
				{
					// Built once; every later touch reuses the same keyboard layout.
					keyBoardLayout = new KeyBoardLayout(mContext, mProductInfoView , true);
				}
				if(keyBoardLayout != null)
				{
					try 
					{
						// An exception from showing the keyboard is only printed, so the rest of
						// the touch handling still runs.
						keyBoardLayout.ShowKeyBoard(mMainLayout);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// mProductInfoView is only hidden here. Nothing shown here makes it visible again
				// until the layout is rebuilt by the next show().
				mProductInfoView.setVisibility(View.GONE);
				switch(v.getId()){
				// Both fields carry id 2, which equals ID_SMS_CODE_TXT, so a touch on either field
				// moves focus to mPhoneTxt.
				case ID_SMS_CODE_TXT:
					if (mPhoneTxt != null)
					mPhoneTxt.requestFocus();
					break;
				}
			}
			return false;
		}
	};

	public View.OnKeyListener mEditKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// The clear key empties the field. Returning false still passes the key on to the
			// default handling.
			if ( keyCode == KeyEvent.KEYCODE_CLEAR )
			{
				EditText editText = (EditText) v;
				editText.setText( "" );
			}
			return false;
		}
	};

	private View.OnClickListener mBackBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Activity activity = (Activity) mContext;
			// When the activity is finishing, only a log line is written and the dialog stays
			// open.
			if (activity.isFinishing())
			{
				LogUtil.e(TAG, "Activity is finished!");
			}
			else
			{
				// The analytics event is logged and the dialog dismissed before the result is
				// posted, so the handler runs with the dialog already closed.
				DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_first_back);
				BindDialog.this.dismiss();
				// Reports the exit to the response handler with what 5, arg1 710 and the listener
				// as obj.
				Message msg = mRespHandler.obtainMessage();
				msg.what = 5;
				msg.arg1 = 710;
				msg.obj = mListener;
				msg.sendToTarget();
			}
		}
	};

	/**
	 * Logs the confirm event, dismisses the dialog and hands control to the listener's
	 * onBillingFinish with the message info and the PurchaseUI. It is attached to the button only
	 * when isPurchased is true (see getButtonLayout).
	 */
	private View.OnClickListener mOrderListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_first_ok);
			BindDialog.this.dismiss();
			mListener.onBillingFinish(mInfo, mContext, mPurchaseUI);
		}
	};

	public BindDialog(Context context, Handler requesthandler, Handler responsehandler, InnerPurchaseListener listener, BillingArgs billingargs, MessengerInfo info, PurchaseUI pui)
	{
		super(context, android.R.style.Theme_Translucent, info);
		this.setOwnerActivity((Activity) context);
		// requestFeature has to run before content is set, which happens later in show(). Calling
		// it after setContentView throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mListener = listener;
		mRespHandler = responsehandler;
		mReqHandler = requesthandler;
		// The saved number is read once here. It decides whether getPhoneNumberView shows the
		// number with a change link or an empty input field.
		DBProvider m_dbProvider = new DBProvider(context);
		mPhoneNum = m_dbProvider.GetPhoneNum();
		mContext = context;
		mInfo = info;
		update(billingargs);
		// Created up front so getButtonLayout has a button to style on the first show().
		mConfirmBtn = new Button(context);
		mPurchaseUI = pui;
	}

	/**
	 * Only swaps the stored arguments. The product rows and prompt URL are read from them when
	 * show() builds the layout.
	 */
	public void update(BillingArgs billingargs) {
		mBillingArgs = billingargs;
	}

	/**
	 * Each image is read through UIConfig.readImageFile and wrapped with its embedded nine-patch
	 * chunk and zero padding. Fields already set are kept, so a second show() reads only images
	 * that failed before.
	 */
	private void initDrawable() {
		Bitmap bitmap;
        if (mEditFocusedDrawable == null)
        {
        	bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/editbg.9.png");
    		if (bitmap != null)
    		{
    			byte[] chunk = bitmap.getNinePatchChunk();
    			NinePatch.isNinePatchChunk(chunk);
    			mEditFocusedDrawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
    		}
        }
        
        if (mEditUnFocusedDrawable == null)
        {
        	bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/editbg_a.9.png");
    		if (bitmap != null)
    		{
    			byte[] chunk = bitmap.getNinePatchChunk();
    			NinePatch.isNinePatchChunk(chunk);
    			mEditUnFocusedDrawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
    		}
        }
        
        if (mItemBG == null)
        {
        	bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infobg.9.png");
    		if (bitmap != null)
    		{
    			byte[] chunk = bitmap.getNinePatchChunk();
    			NinePatch.isNinePatchChunk(chunk);
    			mItemBG = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
    		}
        }
        
        if (mPhoneBG == null)
        {
        	bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infobg.9.png");
    		if (bitmap != null)
    		{
    			byte[] chunk = bitmap.getNinePatchChunk();
    			NinePatch.isNinePatchChunk(chunk);
    			mPhoneBG = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
    		}
        }
        
        
        if (mPasswordBG == null)
        {
        	bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infobg.9.png");
    		if (bitmap != null)
    		{
    			byte[] chunk = bitmap.getNinePatchChunk();
    			NinePatch.isNinePatchChunk(chunk);
    			mPasswordBG = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
    		}
        }

        if (mProductBG == null)
        {
        	bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infobg.9.png");
    		if (bitmap != null)
    		{
    			byte[] chunk = bitmap.getNinePatchChunk();
    			NinePatch.isNinePatchChunk(chunk);
    			mProductBG = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
    		}
        }
        
        // Unlike the images, this is rebuilt on every call: a rounded shape with the RoundedCorner
        // radius on all four corners and a light grey fill.
        mScrollViewDrawable = getRoundDrawable(RoundedCorner, RoundedCorner,
    			RoundedCorner, RoundedCorner, 0xffd4d5d8);
        
		if (mThirdPayBG == null)
		{
			bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infobg.9.png");
			if (bitmap != null)
			{
				byte[] chunk = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunk);
				mThirdPayBG = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			}
		}
		
		if (mOkBtnGry == null)
		{
			// Grey background given to the confirm button while it has no click listener.
			bitmap = UIConfig.readImageFile(mContext, "mmiap/image/vertical/get_verificationcode_press.9.png");
			if (bitmap != null)
			{
				byte[] chunk = bitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunk);
				mOkBtnGry = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			}
		}
	}

	@Override
	public void show()
	{
		// Order matters: size and drawables must be ready before getDialogLayout builds views that
		// read the drawable fields. A drawable still null at that point leaves its view without a
		// background.
		setDialogSize();
		initDrawable();
		//Set dialog main-layout
		setContentView(getDialogLayout());
		// Back key and outside touches no longer close the dialog, so it closes only through its
		// own click handlers.
		this.setCancelable( false );
		super.show();
	}

	private View getDialogLayout() {
		// Orientation is read from UIConfig.isLandscape at build time. A later rotation does not
		// rebuild the view.
		isLandscape = UIConfig.isLandscape;
		if (isLandscape) {
			return ShowHorizontalConfirmPayLayout();
		} else {
			return ShowVerticalConfirmPayLayout();
		}
	}

	private View ShowVerticalConfirmPayLayout() {
		mMainLayout = new LinearLayout( mContext );
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout.setLayoutParams(layoutParams);

		// 添加支付标题头
		mMainLayout.addView(createMainTitleLayout(mContext));
		// 添加子标题头，包括支付标题、移动标题，返回按钮
		mMainLayout.addView(createSmallTitleLayout(mContext, mBackBtn,
				mBackBtnClickListener));
		// 添加支付商品信息
		mProductInfoView = getProductInfoView();
		// Kept in a field so touching the phone field can hide it.
		mMainLayout.addView(mProductInfoView);
		mMainLayout.addView(getPhoneNumberView());
		// isPurchased picks between the already-purchased note and the code row, so it must be set
		// before show().
		if(isPurchased)
		{
			mMainLayout.addView(getAlreadyPurchaseView());
		}else{	
			mMainLayout.addView(getPhoneNumLayout());
		}	
		mMainLayout.addView(getButtonLayout(mConfirmBtn,
				mOrderListener, "确 认"));
		// getTipTextLayout reads the message back from Global, so setPrompMsg has to come first.
		// The literal is never blank, so the tip row is always added.
		Global.setPrompMsg("欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.");
		String prompMsg = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
		if (prompMsg.trim().length()!= 0){
			mMainLayout.addView(getTipTextLayout(mBillingArgs.getPromptUrl()));
		}
		
		// Kept so the change link can append this same view again after rebuilding the rows above
		// it.
		m_ButtomLogoLayout = createBottomLayout(mContext);
		mMainLayout.addView(m_ButtomLogoLayout);
		
		LinearLayout.LayoutParams scrollViewparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mScrollview = new ScrollView(mContext);
		mScrollview.setLayoutParams(scrollViewparams);
		// fillViewport stretches the content to the scroll view's height when the content is
		// shorter than the screen.
		mScrollview.setFillViewport(true);
		mScrollview.setBackgroundDrawable(mScrollViewDrawable);
		mScrollview.addView(mMainLayout);
		return mScrollview;
	}

	public View ShowHorizontalConfirmPayLayout() {
		mMainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout.setLayoutParams(layoutParams);

		// Pay type 1 puts the back button into the main title. Any other value uses a separate
		// small title row, as in portrait.
		if (1 == getPayType()) {
			mMainLayout.addView(createMainTitleLayout(mContext, mBackBtn,
					mBackBtnClickListener));
		} else {
			mMainLayout.addView(createMainTitleLayout(mContext));
			mMainLayout.addView(createSmallTitleLayout(mContext, mBackBtn,
					mBackBtnClickListener));
		}

		// Landscape packs up to three items per row; see getHorizontalProductInfoView.
		mProductInfoView = getHorizontalProductInfoView();
		mMainLayout.addView(mProductInfoView);
		mMainLayout.addView(getPhoneNumberView());
		if(isPurchased)
		{
			mMainLayout.addView(getAlreadyPurchaseView());
		}else
		    mMainLayout.addView(getPhoneNumLayout());
		mMainLayout.addView(getButtonLayout(mConfirmBtn,
				mOrderListener, "确 认"));
		Global.setPrompMsg("欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.");
		// Unlike the portrait path, this path also publishes the prompt URL to Global.
		Global.setPrompUrl((mBillingArgs.getPromptUrl()));
		String prompMsg = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
		if (prompMsg.trim().length()!= 0){
			mMainLayout.addView(getTipTextLayout(mBillingArgs.getPromptUrl()));
		}

		m_ButtomLogoLayout = createBottomLayout(mContext);
		mMainLayout.addView(m_ButtomLogoLayout);
		mScrollview = new ScrollView(mContext);

		LinearLayout.LayoutParams scrollViewparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mScrollview.setLayoutParams(scrollViewparams);
		mScrollview.setFillViewport(true);
		mScrollview.setBackgroundDrawable(mScrollViewDrawable);
		mScrollview.addView(mMainLayout);

		return mScrollview;
	}

	@Override
	public View getButtonLayout(Button btn, View.OnClickListener cl, String text) {
		Context ctx = mContext;
		m_ButtonLayout = new LinearLayout(ctx);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.topMargin = UIConfig.BUTTON_AUTHCODE_INTERVAL;
        m_ButtonLayout.setOrientation(LinearLayout.VERTICAL);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        m_ButtonLayout.setLayoutParams(params);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, 8, 0, 12);


		btn.setText(text);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,UIConfig.mButtonFontSize);
		btn.setTextColor(Color.WHITE);

        // Only the purchased state attaches cl and the pressed-state touch listener, and relabels
        // the button for continued use. Otherwise the button gets the grey background and no click
        // listener, so taps on it do nothing.
        if(isPurchased)
        {
            btn.setBackgroundDrawable(mBtnBG);
            btn.setOnClickListener(cl);
	        btn.setText("继续使用");
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,UIConfig.mButtonFontSize);
        }
		else
		{
		    btn.setBackgroundDrawable(mOkBtnGry);
		}

        if(isPurchased)
        {
            btn.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Touch-down shows the pressed background; every other action, including up
                    // and cancel, restores the normal one. Returning false lets the click still
                    // fire.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        ((Button)v).setBackgroundDrawable(mBtnPressBG);
                    else
                        ((Button)v).setBackgroundDrawable(mBtnBG);
                    return false;
                }
            });
        }

        LinearLayout.LayoutParams buttonLayoutParams;
		// Height follows screen density: below 1.0 it is 40 px, exactly 1.0 wraps content, between
		// 1.0 and 2.0 it is 80, and 2.0 or more is 130. In landscape the width is 60 percent of
		// the screen, so a 1280-wide screen gives (int)(1280 * 0.60) = 768.
		if (Global.mDensityDpi < 1.0f) {// 对于低密度的像素屏幕，根据屏幕宽度，重新设定高度
			if (UIConfig.isLandscape) {
				buttonLayoutParams = new LinearLayout.LayoutParams(
						(int) (Global.mScreenWidth * 0.60), 40);
			} else {
				buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						40);
			}
		}else if (Global.mDensityDpi == 1.0f) {
			if (UIConfig.isLandscape) {
				buttonLayoutParams = new LinearLayout.LayoutParams(
						(int) (Global.mScreenWidth * 0.60),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		} else if (Global.mDensityDpi > 1.0f && Global.mDensityDpi < 2.0f) {
			if (UIConfig.isLandscape) {
				buttonLayoutParams = new LinearLayout.LayoutParams(
						(int) (Global.mScreenWidth * 0.60),
						80);
			} else {
				buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						80);
			}
		}
		else {
			if (UIConfig.isLandscape) {
				buttonLayoutParams = new LinearLayout.LayoutParams(
						(int) (Global.mScreenWidth * 0.60),
						130);
			} else {
				buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						130);
			}
		}
		buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		btn.setLayoutParams(buttonLayoutParams);
		m_ButtonLayout.addView(btn);
		return m_ButtonLayout;
	}

	private View getProductInfoView() {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = UIConfig.TopMargin;
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 0, 5, 0);
		layout.setBackgroundDrawable(mProductBG);
		
		Bitmap lineBg = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infoline.png");
		// HashMap has no order, so rows follow the key list from getInfoKey().
		HashMap<String, ViewItemInfo> itemInfos = mBillingArgs.getInfo()
				.getInfo();
		ArrayList<String> itemInfosKey = mBillingArgs.getInfo().getInfoKey();
		int size = itemInfos.size();
		View view;
		// Items 0, size-2 and size-1 each get a row of their own, and the items between are
		// paired, with ++i skipping the partner. For size 6: item 0, then (1,2) and (3,4), then
		// item 5. The pairing at i=3 consumes index 4, so size-2 never gets its own row. For size
		// 5: 0, (1,2), 3, 4.
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				view = creatInfoViewOne(itemInfos.get(itemInfosKey.get(i)));
			} else if (i == size -1) {
				view = creatInfoViewOne(itemInfos.get(itemInfosKey.get(i)));
			} else if(i == size -2) {
				view = creatInfoViewOne(itemInfos.get(itemInfosKey.get(i)));
			}  else {
				view = creatInfoViewTwo(itemInfos.get(itemInfosKey.get(i)),
						itemInfos.get(itemInfosKey.get(++i)));
			}
			layout.addView(view);
			// A gap line follows every row except the one that ends on the last item.
			if (i != size-1) {
				layout.addView(createGapLine(lineBg));
			}
		}

		return layout;
	}

	/**
	 * All gap lines share one BitmapDrawable, built from the first non-null bitmap passed in. A
	 * null bitmap leaves that line without a background.
	 */
	private ImageView createGapLine(Bitmap lineBg) {
		ImageView lineImageView = new ImageView(mContext);
		lineImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (lineBg != null) {
			if (mLineDrawable == null) {
				mLineDrawable = new BitmapDrawable(lineBg);
			}
			lineImageView.setBackgroundDrawable(mLineDrawable);
		}
		return lineImageView;
	}

	/**
	 * Two equal halves: width 0 with weight 1 makes the LinearLayout split the row evenly between
	 * the two key and value pairs.
	 */
	private View creatInfoViewTwo(ViewItemInfo item, ViewItemInfo item2) {
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainLayout.setPadding(10, 5, 10, 5);
		mainLayout.setLayoutParams(mainLayoutParams);

		LinearLayout subLayout = new LinearLayout(mContext);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		subLayout.setLayoutParams(layoutParams);

		TextView keyView = new TextView(mContext);
		keyView.setText(item.mKey);
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		keyParams.rightMargin = 3;
		keyView.setLayoutParams(keyParams);
		keyView.setTextColor(item.mKeyColor);
		keyView.setTextSize(UIConfig.mProductInfoFont);
		subLayout.addView(keyView);

		ProductItemView valueView = new ProductItemView(mContext);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		valueView.setLayoutParams(valueParams);
		valueView.setTextSize(UIConfig.mProductInfoFont);
		valueView.setSingleLine();
		// MARQUEE with a repeat limit of -1 scrolls an overlong single-line value without end
		// instead of cutting it off.
		valueView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
		valueView.setMarqueeRepeatLimit(-1);

		valueView.setText(item.mValue);
		valueView.setTextColor(item.mValueColor);
		subLayout.addView(valueView);

		mainLayout.addView(subLayout);

		LinearLayout subLayout2 = new LinearLayout(mContext);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		subLayout2.setOrientation(LinearLayout.HORIZONTAL);
		subLayout2.setLayoutParams(layoutParams2);

		keyView = new TextView(mContext);
		// keyParams is the same object as the first key's, so both keys get the same right margin.
		keyView.setLayoutParams(keyParams);
		keyView.setText(item2.mKey);
		keyView.setTextColor(item2.mKeyColor);
		keyView.setTextSize(UIConfig.mProductInfoFont);
		subLayout2.addView(keyView);

		ProductItemView valueView2 = new ProductItemView(mContext);
		LinearLayout.LayoutParams valueParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueView2.setLayoutParams(valueParams2);
		valueView2.setTextSize(UIConfig.mProductInfoFont);
		valueView2.setSingleLine(true);
		valueView2.setSingleLine();
		valueView2.setEllipsize(TruncateAt.valueOf("MARQUEE"));
		valueView2.setMarqueeRepeatLimit(-1);
		valueView2.setText(item2.mValue);
		valueView2.setTextColor(item2.mValueColor);
		subLayout2.addView(valueView2);

		mainLayout.addView(subLayout2);
		return mainLayout;
	}

	/**
	 * One key followed by its value on a single horizontal row filling the width.
	 */
	private View creatInfoViewOne(ViewItemInfo item) {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(10, 5, 10, 5);
		layout.setLayoutParams(layoutParams);

		TextView tv = new TextView(mContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.rightMargin = 3;
		tv.setLayoutParams(textParams);
		tv.setText(item.mKey);
		tv.setTextColor(item.mKeyColor);
		tv.setTextSize(UIConfig.mProductInfoFont);
		layout.addView(tv);

		ProductItemView tv2 = new ProductItemView(mContext);
		tv2.setTextSize(UIConfig.mProductInfoFont);
		LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv2.setLayoutParams(textParams2);
		tv2.setText(item.mValue);
		tv2.setSingleLine();
		tv2.setEllipsize(TruncateAt.valueOf("MARQUEE"));
		tv2.setMarqueeRepeatLimit(-1);
		tv2.setTextColor(item.mValueColor);
		layout.addView(tv2);

		return layout;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// 设置返回按钮
	public View.OnClickListener getBackListener() {
		return backListener;
	}

	public void setBackListener(View.OnClickListener backListener) {
		this.backListener = backListener;
	}

	// 设置确认按钮
	public View.OnClickListener getOkButtonListener() {
		return okButtonListener;
	}

	public void setOkButtonListener(View.OnClickListener okButtonListener) {
		this.okButtonListener = okButtonListener;
	}

	private View getPhoneNumberView()
	{
		LinearLayout layout = new LinearLayout(mContext);
		// Kept as m_ModifyLayout so the link handlers can swap the number text, the change link
		// and the input field.
		m_ModifyLayout = layout;
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = UIConfig.TopMargin;
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundDrawable(mPhoneBG);
		
		TextView tv = new TextView(mContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.rightMargin = 3;
		tv.setPadding(10, 10, 10, 10);
		tv.setLayoutParams(textParams);
		tv.setText("手机号码:");
		tv.setTextColor(0xff818181);
		tv.setTextSize(UIConfig.mProductInfoFont);
		layout.addView(tv);

		TextView tv2 = new TextView(mContext);
		tv2.setTextSize(UIConfig.mProductInfoFont);
		LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv2.setLayoutParams(textParams2);
		tv2.setText(mPhoneNum);
		tv2.setTextColor(0xff000000);

		layout.addView(tv2);
		m_phonenumView = tv2;
	    layout.setWeightSum(1.0f);
	    
	    // The change link and the input field are both built on every call, but only one is added
	    // below. The other is held in its field for the link handlers to add later.
	    mmodifytPhoneNumBtn = new TextView(mContext);
	    LinearLayout.LayoutParams modifytPhoneNumBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    mmodifytPhoneNumBtn.setLayoutParams(modifytPhoneNumBtnParams);
	    mmodifytPhoneNumBtn.setPadding(15, 1, 1, 1);
	    mmodifytPhoneNumBtn.setText(Html.fromHtml("<u>更改</u>"));
		mmodifytPhoneNumBtn.setTextSize(UIConfig.mProductInfoFont);
	    mmodifytPhoneNumBtn.setTextColor(0xff0000ff); 
	    setPhoneModifyClickListener();
	    
	    mPhoneTxt = new EditText(mContext);
        LinearLayout.LayoutParams etParams;
        // Sizing by density: up to 1.0 gives 30 percent of the width and 30 px high, exactly 1.5
        // gives 40 percent and 30 px, above 1.0 and below 1.5 gives 30 percent with wrapped
        // height, and above 1.5 wraps both.
        if(Global.mDensityDpi <= 1.0f)
        {
            etParams = new LinearLayout.LayoutParams((int)(Global.mScreenWidth*0.30), 30);   //此处按设备密度进行调整					
        }
        //此处为按密度为1.5倍密度进行最小尺寸设置
        else if(Global.mDensityDpi == 1.5f)       
        {
            etParams = new LinearLayout.LayoutParams((int)(Global.mScreenWidth*0.40), 30);	//此处按设备密度进行调整					
        }
        else if(Global.mDensityDpi <=1.5f)
        {
            etParams = new LinearLayout.LayoutParams((int)(Global.mScreenWidth*0.30), LayoutParams.WRAP_CONTENT);   //此处按设备密度进行调整					
        }
        else
        {
	        etParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        etParams.gravity = Gravity.CENTER_VERTICAL;
        mPhoneTxt.setLayoutParams(etParams);
		mPhoneTxt.setOnKeyListener(mEditKeyListener);
		mPhoneTxt.setOnFocusChangeListener(mEditOnFocusListener);
		mPhoneTxt.setOnTouchListener(mEditTouchListener);
		mPhoneTxt.setCursorVisible(true);
		mPhoneTxt.setFocusableInTouchMode(true);
		mPhoneTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
		// Shares id 2 with mPhoneTxt2; the focus and touch listeners switch on this id.
		mPhoneTxt.setId( 2 );
		mPhoneTxt.setTextSize(UIConfig.mProductInfoFont);
		mPhoneTxt.setHint("请输入手机号码");
		// TYPE_NULL keeps the system soft keyboard from being used for this field. The touch
		// listener opens KeyBoardLayout instead.
		mPhoneTxt.setInputType( InputType.TYPE_NULL );
		
		// A stored number shows the number with the change link; with no stored number, the empty
		// input field is shown instead.
		if(mPhoneNum != null && mPhoneNum.length() > 0)
		{
		    layout.addView(mmodifytPhoneNumBtn);
		}else
		{
		    layout.addView(mPhoneTxt);
		}

		return layout;
	}
	
	/**
	 * Held in m_alreadyPurchaLayout so the change link can remove it and the get link can add it
	 * back.
	 */
	private View getAlreadyPurchaseView()
	{
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = UIConfig.TopMargin;
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundDrawable(mPhoneBG);
		
		TextView tv = new TextView(mContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.rightMargin = 3;
		tv.setPadding(10, 10, 10, 10);
		tv.setLayoutParams(textParams);
		tv.setText("该手机号已购买过此商品,可以继续使用,如果这不是你的手机号,请更改.");
		tv.setTextColor(0xff818181);
		tv.setTextSize(UIConfig.mProductInfoFont);
		layout.addView(tv);
		m_alreadyPurchaLayout = layout;

		return layout;
	}

	private void setPhoneModifyClickListener()
	{
		mmodifytPhoneNumBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With mPhoneNum cleared, the get link accepts only a newly typed number.
				mPhoneNum = "";
				// The number text and the change link leave the row and the input field takes
				// their place, so this handler cannot fire again until the get link restores them.
				m_ModifyLayout.removeView(m_phonenumView);
				m_ModifyLayout.removeView(mmodifytPhoneNumBtn);
				// The old flag is saved before isPurchased is cleared, so getButtonLayout below
				// builds the grey button without a listener.
				isPurchased_temp = isPurchased;
				isPurchased = false;
	    		m_ModifyLayout.addView(mPhoneTxt);
	    		// Everything below the phone row is removed, rebuilt in the non-purchased form and
	    		// re-added. The same bottom logo view is appended last so it stays at the end.
	    		mMainLayout.removeView(m_alreadyPurchaLayout);
	    		mMainLayout.removeView(m_ButtonLayout);
	    		mMainLayout.removeView(m_PhomeNumLayout);
	    		mMainLayout.removeView(m_TipTextLayout);
	    		mMainLayout.removeView(m_ButtomLogoLayout);
	    		mMainLayout.addView(getPhoneNumLayout());
	    		// A new Button is needed because the old one is still a child of the removed
	    		// m_ButtonLayout.
	    		mConfirmBtn = new Button(mContext);
	    		mMainLayout.addView(getButtonLayout(mConfirmBtn, mOrderListener, "确 认"));
	    		Global.setPrompMsg("欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.");
	    		Global.setPrompUrl((mBillingArgs.getPromptUrl()));
	    		String prompMsg = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
	    		if (prompMsg.trim().length()!= 0){
	    			mMainLayout.addView(getTipTextLayout(mBillingArgs.getPromptUrl()));
	    		}
	    		mMainLayout.addView(m_ButtomLogoLayout);
			}
		});
	}
	
	private void setPhoneNumOnClickListener()
	{
		mSetPhoneNumBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
        		// Restore path: taken only when the dialog was in the purchased state before the
        		// change link and the typed text matches the stored number exactly (compareTo
        		// returns 0).
        		if(isPurchased_temp)
        		{
        			DBProvider m_dbProvider = new DBProvider(mContext);
        			String oldnum = m_dbProvider.GetPhoneNum();
            		if((mPhoneTxt != null) && (mPhoneTxt.getText().toString().length() > 0) && (mPhoneTxt.getText().toString().compareTo(oldnum) == 0))
            		{
            			mPhoneNum = "";
            			// Puts the stored number text and the change link back in place of the
            			// input field.
            			m_ModifyLayout.addView(m_phonenumView);
            			m_ModifyLayout.addView(mmodifytPhoneNumBtn);
            			// Restores the purchased state, so the rebuilt button is the enabled one
            			// with cl attached.
            			isPurchased = isPurchased_temp;
            			m_ModifyLayout.removeView(mPhoneTxt);
	            		mMainLayout.addView(m_alreadyPurchaLayout);
	            		mMainLayout.removeView(m_ButtonLayout);
	            		mMainLayout.removeView(m_TipTextLayout);
	            		mMainLayout.removeView(m_PhomeNumLayout);
	            		mConfirmBtn = new Button(mContext);
	            		mMainLayout.addView(getButtonLayout(mConfirmBtn, mOrderListener, "确 认"));
	            		Global.setPrompMsg("欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.");
	            		Global.setPrompUrl((mBillingArgs.getPromptUrl()));
	            		String prompMsg1 = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
	            		if (prompMsg1.trim().length()!= 0){
	            			mMainLayout.addView(getTipTextLayout(mBillingArgs.getPromptUrl()));
	            		}
            			// Returns without requesting a code or writing to the database.
            			return;
            		}
        		}
        		// Proceeds only if some number is available. For example, after the change link
        		// mPhoneNum is empty, so an empty field shows the toast and nothing is sent.
        		if((mPhoneNum != null && mPhoneNum.length() > 0) || (mPhoneTxt != null && mPhoneTxt.getText().toString().length() > 0))
        		{
        			DBProvider m_dbProvider = new DBProvider(mContext);
		    		// The stored list is emptied first, so only the number saved next remains.
		    		m_dbProvider.removeAllPhoneNum();  
		    		// A typed number wins over mPhoneNum when both are present.
		    		if(mPhoneTxt != null && mPhoneTxt.getText().toString().length() > 0)
		    		{			    			
				    	m_dbProvider.savePhoneNum(mPhoneTxt.getText().toString());
				    	Global.setPhoneNum(mPhoneTxt.getText().toString());
		    		}
		    		else if(mPhoneNum != null && mPhoneNum.length() > 0)
		    		{
		    			m_dbProvider.savePhoneNum(mPhoneNum);
				    	Global.setPhoneNum(mPhoneNum);
		    		}
		    		else
		    		{
		    			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		    		}
        			DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_first_get);
        			// Asks the request handler for a code with what 2, arg1 0 and the listener as
        			// obj. It then marks the SMS step as passed in Global, closes this dialog and
        			// shows the progress dialog.
        			Message msg = mReqHandler.obtainMessage();
        			msg.what = 2;
        			msg.arg1 = 0;
        			msg.obj = mListener;
        			msg.sendToTarget();
        			Global.setSmsBtnPassed(true);
        			BindDialog.this.dismiss();
        			mPurchaseUI.showProgressDialog(mContext);
        		}
        		else
        		{
        			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
        		}
			}
		});
	}
	public View getPhoneNumLayout() {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Stored so the link handlers can remove this row.
		m_PhomeNumLayout = layout;
		layoutParams.topMargin = UIConfig.TopMargin;
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 5, 10, 5);
		layout.setBackgroundDrawable(mItemBG);

		LinearLayout mainLayout = new LinearLayout((Context) mContext);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mainLayout.setPadding(10, 5, 10, 5);
		mainLayout.setLayoutParams(mainParams);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView keyView = new TextView((Context) mContext);
		keyView.setText("请输入验证码:");
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		keyParams.rightMargin = 6;
		keyParams.gravity = Gravity.CENTER_VERTICAL;
		keyView.setLayoutParams(keyParams);
		keyView.setTextColor(0xff818181);
		keyView.setTextSize(UIConfig.mProductInfoFont);
		mainLayout.addView(keyView);
		
		mPhoneTxt2 = new EditText(mContext);
		LinearLayout.LayoutParams etParams;
		
		// Up to density 1.0: 30 percent of screen width and 30 px high, so a 480-wide screen gives
		// 144. Up to 1.5: the same width with wrapped height. Above that, both dimensions wrap.
		if (Global.mDensityDpi <= 1.0f)
		{
			etParams = new LinearLayout.LayoutParams(
					(int) (Global.mScreenWidth * 0.30), 30); // 此处按设备密度进行调整
		}
		// 此处为按密度为1.5倍密度进行最小尺寸设置
		else if (Global.mDensityDpi <= 1.5f)
		{
			etParams = new LinearLayout.LayoutParams(
					(int) (Global.mScreenWidth * 0.30),
					LayoutParams.WRAP_CONTENT); // 此处按设备密度进行调整
		} else
		{
			etParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		
		
		
        etParams.gravity = Gravity.CENTER_VERTICAL;
        mPhoneTxt2.setLayoutParams(etParams);
		mPhoneTxt2.setOnKeyListener(mEditKeyListener);
		mPhoneTxt2.setOnFocusChangeListener(mEditOnFocusListener);
		mPhoneTxt2.setCursorVisible(true);
		mPhoneTxt2.setFocusableInTouchMode(true);
		mPhoneTxt2.setBackgroundDrawable(mEditUnFocusedDrawable);
		mPhoneTxt2.setTextSize(UIConfig.mProductInfoFont);
		// Same id 2 as mPhoneTxt, so focus changes here run the same ID_SMS_CODE_TXT branch.
		mPhoneTxt2.setId( 2 );
		mPhoneTxt2.setHint("请输入验证码");
		mPhoneTxt2.setInputType( InputType.TYPE_NULL );
		// Not focusable and given no touch listener, so this field neither takes focus nor opens
		// the custom keyboard.
		mPhoneTxt2.setFocusable(false);
		
		mainLayout.addView(mPhoneTxt2);

		mSetPhoneNumBtn = new TextView(mContext);
	    LinearLayout.LayoutParams setPhoneNumBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    setPhoneNumBtnParams.gravity = Gravity.CENTER_VERTICAL;
	    mSetPhoneNumBtn.setLayoutParams(setPhoneNumBtnParams);
	    mSetPhoneNumBtn.setPadding(15, 1, 1, 1);
	    mSetPhoneNumBtn.setText(Html.fromHtml("<u>获取</u>"));
	    mSetPhoneNumBtn.setTextSize(UIConfig.mProductInfoFont);
	    mSetPhoneNumBtn.setTextColor(0xff0000ff); 
	    // Each rebuild of this row creates a fresh get link and attaches a new handler to it.
	    setPhoneNumOnClickListener();

	    mainLayout.addView(mSetPhoneNumBtn);
		
		layout.addView(mainLayout);
		return layout;
	}
	
	private View getHorizontalProductInfoView() {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = UIConfig.TopMargin;
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 0, 5, 0);
		layout.setBackgroundDrawable(mProductBG);
		
		Bitmap lineBg = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infoline.png");
		HashMap<String, ViewItemInfo> itemInfos = mBillingArgs.getInfo()
				.getInfo();
		ArrayList<String> itemInfosKey = mBillingArgs.getInfo().getInfoKey();

		int size = itemInfos.size();
		View view;

		// The first row always pairs items 0 and 1, so at least two keys are needed. The last item
		// alone gets a single row. Otherwise the remaining count size-i picks the shape: one item
		// for 2, a pair for 3, three items for 4 or more. For size 7: (0,1), (2,3,4), 5, 6.
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				view = creatInfoViewTwo(itemInfos.get(itemInfosKey.get(i)),
						itemInfos.get(itemInfosKey.get(++i)));
			} else if (i == size -1) {
				view = creatInfoViewOne(itemInfos.get(itemInfosKey.get(i)));
			} else {

				switch (size - i) {
				case 2:
					view = creatInfoViewOne(itemInfos.get(itemInfosKey.get(i)));
					break;
				case 3:
					view = creatInfoViewTwo(itemInfos.get(itemInfosKey.get(i)),
							itemInfos.get(itemInfosKey.get(++i)));
					break;
				default:
					view = creatInfoViewThree(
							itemInfos.get(itemInfosKey.get(i)),
							itemInfos.get(itemInfosKey.get(++i)),
							itemInfos.get(itemInfosKey.get(++i)));
					break;
				}
			}

			layout.addView(view);
			// As in portrait, no gap line follows the row that ends on the last index.
			if (i != size -1) {
				layout.addView(createGapLine(lineBg));
			}
		}
		return layout;
	}

	/**
	 * Three equal-weight columns, each built by getItemView. The single keyParams object is shared
	 * by all three key views.
	 */
	private View creatInfoViewThree(ViewItemInfo item, ViewItemInfo item2,
			ViewItemInfo item3) {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setPadding(10, 5, 10, 5);
		layout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layout.addView(getItemView(item, keyParams));
		layout.addView(getItemView(item2, keyParams));
		layout.addView(getItemView(item3, keyParams));

		return layout;
	}

	/**
	 * A zero-width, weight-1 column holding a key label and a marquee value, so sibling columns
	 * share the row width evenly.
	 */
	private LinearLayout getItemView(ViewItemInfo item,
			LinearLayout.LayoutParams keyParams) {
		LinearLayout layout2 = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setLayoutParams(layoutParams2);

		TextView keyView = new TextView(mContext);
		keyView.setText(item.mKey);
		keyView.setLayoutParams(keyParams);
		keyView.setTextColor(item.mKeyColor);
		keyView.setTextSize(UIConfig.mProductInfoFont);
		layout2.addView(keyView);

		ProductItemView valueView2 = new ProductItemView(mContext);
		LinearLayout.LayoutParams valueParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueView2.setLayoutParams(valueParams2);
		valueView2.setTextSize(UIConfig.mProductInfoFont);
		valueView2.setSingleLine(true);
		valueView2.setText(item.mValue);
		valueView2.setSingleLine();
		valueView2.setEllipsize(TruncateAt.valueOf("MARQUEE"));
		valueView2.setMarqueeRepeatLimit(-1);
		valueView2.setTextColor(item.mValueColor);
		layout2.addView(valueView2);
		return layout2;
	}
	private View getTipTextLayout(String url)
	{
		LinearLayout layout = new LinearLayout(mContext);
		// Stored so the link handlers can remove this row before adding a rebuilt one.
		m_TipTextLayout = layout;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		layoutParams.topMargin = 10;
		layoutParams.bottomMargin = 10;
		layout.setLayoutParams(layoutParams);

		// White rounded background from DrawableUtil with both size arguments set to 10.
		layout.setBackgroundDrawable(DrawableUtil.getInfoBackground(Color.WHITE, 10, 10));
		layout.setPadding(6, 6, 6, 6);
		TextView tipText = new TextView(mContext);
		
		// The message comes from Global, so callers must call setPrompMsg before this.
		String prompMsg = Global.getPrompMsg();

		// A blank url shows plain text. Otherwise the whole message becomes one link to
		// mBillingArgs.getPromptUrl(), and LinkMovementMethod makes that link respond to taps.
		if (url == null || url.trim().length() == 0) {
			tipText.setText(prompMsg);
		} else {
			tipText.setText(Html.fromHtml("<a href=\""
					+ mBillingArgs.getPromptUrl() + "\">" + prompMsg + "</a> "));
			tipText.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Line height is 1.3 times normal plus 1 extra pixel.
		tipText.setLineSpacing(1f, 1.3f);
		tipText.setTextSize(UIConfig.mProductInfoFont);
		tipText.setTextColor(0xff818181);
		
		layout.addView(tipText);
		return layout;
	}

	/**
	 * Maps the first three characters of Global.getAllpayway(): 101 gives 1, 110 gives 0, 111
	 * gives 2, and blank or any other prefix gives -1. Only the value 1 is tested, by the
	 * landscape title. A non-blank value shorter than three characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private int getPayType() {
		String allpayway = Global.getAllpayway();
		if (allpayway == null || allpayway.trim().length() <= 0)
			return -1;

		allpayway = allpayway.substring(0, 3);

		if (allpayway.equals("101")) {
			return 1;
		} else if (allpayway.equals("110")) {
			return 0;
		} else if (allpayway.equals("111")) {
			return 2;
		} else {
			return -1;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
