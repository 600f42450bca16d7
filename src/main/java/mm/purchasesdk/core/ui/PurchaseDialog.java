/*
 * Builds and runs a full-screen payment confirmation dialog that shows product details, the phone
 * number, and optional password, picture captcha and SMS code inputs, then packs the user's
 * answers into a Bundle posted to the request Handler taken from BillingArgs. update copies the
 * flags that decide which sections appear. initLayout loads nine-patch backgrounds and builds a
 * portrait or landscape view tree chosen by UIConfig.isLandscape; later calls such as
 * refreshCheckCode, setCodeBtnClickable and setCodeBtnUnClickable act on the views that build
 * created. Inputs use a custom KeyBoardLayout instead of the system keyboard, and Global flags
 * (pay way, SMS-button state, prompt text) are read and written along the way. Backing out sends
 * result 401 to the response Handler; confirming sends message 2 to the request Handler.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.cert.TimeHandler;
import mm.purchasesdk.core.da.DAHelper;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.sms.SMSManager;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

/**
 * Implements OnDismissListener so a DisclaimerDialog opened from the agreement link can hand
 * control back: when that dialog closes, onDismiss calls its showPurchaseDialog.
 */
public class PurchaseDialog extends IAPDialog implements DialogInterface.OnDismissListener{

	/**
	 * Log tag used when a click arrives after the host activity has started finishing.
	 */
	private final String TAG = "PurchaseDialog";
	/**
	 * Current order data, replaced by update and by refreshCheckCode. Every submit handler reads
	 * it when building the request Bundle.
	 */
	private BillingArgs mBillingArgs = null;
	/**
	 * Root vertical layout of the built tree; the custom keyboard is shown inside it and every
	 * section is appended to it in display order.
	 */
	private LinearLayout mMainLayout;
	/**
	 * Captcha picture taken from BillingArgs; when null, the captcha row shows a placeholder asset
	 * instead.
	 */
	private Bitmap mCheckCodeImg;
	private EditText mCodeTxt ;
	private Button mGetSmsButton;
	private TextView mPhoneTxt;
	private TextView mSetPhoneNumBtn;

	/**
	 * Decides whether a picture-captcha section is built; copied from BillingArgs.isNeedInput in
	 * update, so it must be set before initLayout.
	 */
	private Boolean isNeedInput = true;
	private CheckBox mCheckbox;
	/**
	 * Decides whether the payment-password row is built; copied from BillingArgs.getNeedPasswd in
	 * update.
	 */
	private boolean needPwdTxt = true;

	/**
	 * 设置是否横屏
	 */
	private Boolean isLandscape = false;

	// 自定义输入键盘
	private KeyBoardLayout keyBoardLayout = null;

	/**
	 * Input backgrounds that mEditOnFocusListener swaps so the focused field looks different;
	 * loaded once in initDrawable.
	 */
	private Drawable mEditFocusedDrawable = null;
	private Drawable mEditUnFocusedDrawable = null;
	/**
	 * Card backgrounds for the captcha and SMS sections, the phone rows, the password row and the
	 * product card, all loaded in initDrawable.
	 */
	private Drawable mItemBG = null;

	// mark - 产品信息背景
	private Drawable mProductBG = null;
	private Drawable mPhoneBG = null;
	private Drawable mPasswordBG = null;
	private Drawable mThirdPayBG = null;
	private Bitmap mThirdPayLogo = null;

	/**
	 * Link views and scroll container of the built tree; mRefreshBtn reloads the captcha picture.
	 */
	private TextView mGetSmsCodeBtn;
	private TextView mRefreshBtn;
	private TextView mAutoLinkTextView;
	private ScrollView mScrollview;

	/**
	 * The three inputs read at submit time; any of them stays null when its section is not built,
	 * and the getters below return "" in that case.
	 */
	private EditText mPwdTxt;
	private EditText mSmsCodeTxt;
	/**
	 * Public static reference set by each constructor call, so the most recently created dialog
	 * replaces any earlier one here.
	 */
	public static PurchaseDialog PurchaseDialogThis;
	private Drawable mScrollViewDrawable;

	/**
	 * Captcha area views whose visibility setRefreshOnClickListener and refreshCheckCode toggle:
	 * spinner while loading, picture on success, red text on failure.
	 */
	private ProgressBar mCheckCodeProgressBar;
	private ImageView mCheckCodeView;
	private TextView mCheckCodeResultView;

	/**
	 * Ids given to the inputs through setId; the focus and touch listeners switch on them, so the
	 * three values must stay distinct.
	 */
	private static final int ID_CODE_TXT = 0;
	private static final int ID_PWD_TXT = 1;
	private static final int ID_SMS_CODE_TXT = 2;

	private ImageView mBackBtn;

	/**
	 * Product summary card; mEditTouchListener hides it each time the custom keyboard is shown.
	 */
	private View mProductInfoView;

	/**
	 * Selects the branch in mOrderListener that only logs phone_pay_OK and posts no request.
	 */
	private Boolean isUnionPay = false;

	// 返回按钮监听事件
	private android.view.View.OnClickListener backListener;
	// 确认按钮监听事件
	private android.view.View.OnClickListener okButtonListener;

	/**
	 * Posts the 60-second countdown on the get-SMS-code button; created in getSmsCodeLayout, so
	 * runTimer needs that layout built first.
	 */
	private TimeHandler mTimeHandler;
	/**
	 * Normal and pressed backgrounds of the get-SMS-code button; the pressed one also marks the
	 * button as disabled during the countdown.
	 */
	private Drawable mOrageBtnDrawable;
	private Drawable mOrageBtnPressDrawable;

	/**
	 * Created in the constructor, before any layout exists, so the agreement checkbox listener and
	 * the bottom button row refer to one shared instance.
	 */
	private Button mConfirmBtn;

	/**
	 * Gives the focused input the focused background and the other two the unfocused one; the null
	 * checks cover inputs whose sections were not built.
	 */
	private View.OnFocusChangeListener mEditOnFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case ID_CODE_TXT:
				if (mPwdTxt != null) {
					mPwdTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				}
				if (mCodeTxt != null) {
					mCodeTxt.setBackgroundDrawable(mEditFocusedDrawable);
				}
				if (mSmsCodeTxt != null) {
					mSmsCodeTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				}

				break;
			case ID_PWD_TXT:
				if (mPwdTxt != null) {
					mPwdTxt.setBackgroundDrawable(mEditFocusedDrawable);
				}
				if (mCodeTxt != null) {
					mCodeTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				}
				if (mSmsCodeTxt != null) {
					mSmsCodeTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				}

				break;

			case ID_SMS_CODE_TXT:
				if (mSmsCodeTxt != null) {
					mSmsCodeTxt.setBackgroundDrawable(mEditFocusedDrawable);
				}
				if (mCodeTxt != null) {
					mCodeTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				}
				if (mPwdTxt != null) {
					mPwdTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
				}

				break;
			}
		}
	};

	private View.OnTouchListener mEditTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// On finger-down, shows the custom keyboard (created once and then reused), hides the
			// product card and moves focus to the touched field. Returning false lets the EditText
			// still handle the touch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 显示自定义键盘
				if (keyBoardLayout == null) {
					keyBoardLayout = new KeyBoardLayout(mContext,
							mProductInfoView, true);
				}

				// A keyboard failure is only printed, so focus still moves to the touched field.
				try {
					keyBoardLayout.ShowKeyBoard(mMainLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProductInfoView.setVisibility(View.GONE);
				switch (v.getId()) {
				case ID_CODE_TXT:
					if (mPwdTxt != null) {
						mPwdTxt.clearFocus();
					}
					if (mCodeTxt != null) {
						mCodeTxt.requestFocus();
					}
					break;
				case ID_PWD_TXT:
					if (mPwdTxt != null) {
						mPwdTxt.requestFocus();
					}
					if (mCodeTxt != null) {
						mCodeTxt.clearFocus();
					}
					break;
				case ID_SMS_CODE_TXT:
					if (mSmsCodeTxt != null) {
						mSmsCodeTxt.requestFocus();
					}
					if (mPwdTxt != null) {
						mPwdTxt.clearFocus();
					}
					if (mCodeTxt != null) {
						mCodeTxt.clearFocus();
					}
					break;
				}
			}
			return false;
		}
	};

	public View.OnKeyListener mEditKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// KEYCODE_CLEAR empties the field; returning false leaves every key to normal handling
			// as well.
			if (keyCode == KeyEvent.KEYCODE_CLEAR) {
				((EditText) v).setText("");
			}
			return false;
		}
	};

	/**
	 * Handles the title-bar back button: logs analytics events, closes the dialog and reports
	 * cancellation with code 401.
	 */
	private android.view.View.OnClickListener mBackBtnClickListener = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			// The password event takes precedence over the captcha event when both inputs are
			// present, because this is an if-else chain.
			if(mBillingArgs.getNeedPasswd()){
                DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_pwd_back);
            }else if(isNeedInput){
                DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_Picvf_back);
            }
			// Java precedence groups this as (SMS code needed and mobile) or switched to pad or
			// not mobile. For example, a mobile user with no SMS code and no switch to pad gets
			// phone_pay_back; every other case gets pad_pay_back.
			if (Global.isNeedSMSCode() == true && Global.isMobile()
					|| Global.getIsChangeToPad() == true
					|| Global.isMobile() != true) {
				DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_back );
			}else{
                DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_back);
            }

			 // When the host activity is already finishing, the dialog is neither dismissed nor
			 // reported.
			 if (((Activity)mContext).isFinishing()){
		         LogUtil.e(TAG, "Activity is finished!");
		         return;
	         }

			// Dismisses first, then puts code 401 and a null object into the shared listener and
			// sends message 5 carrying that listener to the response handler.
			dismiss();
			mListener.setReturnCode(401);
			mListener.setReturnObject(null);
			mInfo.setMessage(null);
			Message msg = mRespHandler.obtainMessage();
			msg.what = 5;
			msg.arg1 = 401;
			msg.obj = mListener;
			msg.arg1 = 401;
			msg.sendToTarget();

		}

	};

	private static final int MESSAGETYPE_01 = 1;
	/**
	 * Message 1 hides the progress dialog and shows a timeout toast when BillingArgs has no info
	 * id.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETYPE_01:
				mPurchaseUI.dimissProgressDialog();
				Context mainActivity = mContext;
				String returnJSON = mBillingArgs.getInfoID();
				if (returnJSON == null) {
					Toast.makeText(mContext, "连接超时,请稍后再试", Toast.LENGTH_SHORT)
							.show();
					mPurchaseUI.dimissProgressDialog();
				}
				break;
			}
		}
	};

	/**
	 * Gap-line image drawable, built on first use in createGapLine and then shared by every gap
	 * line.
	 */
	private Drawable mLineDrawable;

	/**
	 * Request handler from BillingArgs; this dialog sends it message 2 (submit order) and message
	 * 4 (reload captcha).
	 */
	private Handler mReqHandler;

	/**
	 * Response handler from BillingArgs; it receives message 5 with code 401 when the user backs
	 * out.
	 */
	public Handler mRespHandler;

	private PurchaseUI mPurchaseUI;

	private Context mContext;

	/**
	 * Shared purchase listener from Global, carried as msg.obj in every message this dialog sends.
	 */
	public InnerPurchaseListener mListener;

	/**
	 * Takes its handlers from billingArgs and its listener from Global, then copies the layout
	 * flags through update. No views exist until initLayout is called.
	 */
	public PurchaseDialog(Context context, BillingArgs billingArgs,
			MessengerInfo info, PurchaseUI purchaseUI) {
		super(context, android.R.style.Theme_Translucent, info);
		PurchaseDialogThis = this;
		// The context must be an Activity; this cast and the casts in the click handlers rely on
		// it.
		setOwnerActivity((Activity) context);
		// Title removal has to be requested before setContentView, which only runs later in
		// initLayout.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mListener = Global.getInListener();
		mRespHandler = billingArgs.getRespHandler();
		mReqHandler = billingArgs.getReqHandler();

		mInfo = info;
		mPurchaseUI = purchaseUI;
		mContext = context;
		update(billingArgs);
		// Built here rather than in a layout method, so listeners can refer to it whichever layout
		// is built.
		mConfirmBtn = new Button(context);

	}

	/**
	 * Copies the order data and the flags that choose sections. It rebuilds no views, so new flags
	 * take effect only on the next initLayout.
	 */
	public void update(BillingArgs billingArgs) {
		this.mBillingArgs = billingArgs;
		this.needPwdTxt = billingArgs.getNeedPasswd();
		mCheckCodeImg = billingArgs.getCheckCode();
		isNeedInput = billingArgs.isNeedInput();

	}

	/**
	 * Loads each nine-patch asset only while its field is still null, so calling it again reuses
	 * earlier drawables. Each NinePatchDrawable is built from the bitmap's own chunk with empty
	 * padding.
	 */
	private void initDrawable() {
		if (mEditFocusedDrawable == null) {
			Bitmap editFocusedBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/editbg.9.png");

			// A missing asset leaves the field null, and the views that use it then get no
			// background.
			if (editFocusedBitmap != null) {
				byte[] chunk = editFocusedBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mEditFocusedDrawable = new NinePatchDrawable(editFocusedBitmap,
						chunk, new Rect(), null);
			}
		}

		if (mEditUnFocusedDrawable == null) {
			Bitmap editUnFocusedBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/editbg_a.9.png");
			if (editUnFocusedBitmap != null) {
				byte[] chunk = editUnFocusedBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mEditUnFocusedDrawable = new NinePatchDrawable(
						editUnFocusedBitmap, chunk, new Rect(), null);
			}
		}

		// Four fields load the same info-card asset, each into its own drawable instance.
		if (mItemBG == null) {
			Bitmap itemBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (itemBitmap != null) {
				byte[] chunk = itemBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mItemBG = new NinePatchDrawable(itemBitmap, chunk, new Rect(),
						null);
			}
		}

		if (mPhoneBG == null) {
			Bitmap phoneBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (phoneBitmap != null) {
				byte[] chunk = phoneBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mPhoneBG = new NinePatchDrawable(phoneBitmap, chunk,
						new Rect(), null);
			}
		}

		if (mPasswordBG == null) {
			Bitmap passwordBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (passwordBitmap != null) {
				byte[] chunk = passwordBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mPasswordBG = new NinePatchDrawable(passwordBitmap, chunk,
						new Rect(), null);
			}
		}

		// 产品信息
		if (mProductBG == null) {
			Bitmap productBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (productBitmap != null) {
				byte[] chunk = productBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mProductBG = new NinePatchDrawable(productBitmap, chunk,
						new Rect(), null);
			}
		}

		// Rebuilt on every call, unlike the nine-patches; it paints the rounded grey backing of
		// the whole dialog.
		mScrollViewDrawable = getRoundDrawable(RoundedCorner,
				RoundedCorner, RoundedCorner, RoundedCorner, 0xFFD4D5D8);

		if (mThirdPayBG == null) {
			Bitmap productBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/infobg.9.png");
			if (productBitmap != null) {
				byte[] chunk = productBitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				mThirdPayBG = new NinePatchDrawable(productBitmap, chunk,
						new Rect(), null);
			}
		}

		// The normal image and, below, the pressed image of the get-SMS-code button;
		// setCodeBtnUnClickable also uses the pressed one for the disabled look.
		if (mOrageBtnDrawable == null) {
			 Bitmap btnBitmap =
			 UIConfig.readImageFile(mContext,
			 "mmiap/image/vertical/get_verificationcode.9.png");
			 if (btnBitmap != null) {
			 byte[] chunk = btnBitmap.getNinePatchChunk();
			 boolean result = NinePatch.isNinePatchChunk(chunk);
			 mOrageBtnDrawable = new NinePatchDrawable(btnBitmap,
			 chunk, new Rect(), null);
			 }
		}

		if (mOrageBtnPressDrawable == null) {
			 Bitmap btnPressBitmap =
			 UIConfig.readImageFile(mContext,
			 "mmiap/image/vertical/get_verificationcode_press.9.png");
			 if (btnPressBitmap != null) {
			 byte[] chunk = btnPressBitmap.getNinePatchChunk();
			 boolean result = NinePatch.isNinePatchChunk(chunk);
			 mOrageBtnPressDrawable = new NinePatchDrawable(
			 btnPressBitmap, chunk, new Rect(), null);
			 }
		}
	}

	/**
	 * Call order matters: sizes first, then drawables, because every layout builder reads the
	 * drawable fields. The dialog is not cancelable, so it closes only through its own controls.
	 */
	public void initLayout() {
		setDialogSize();
		initDrawable();
		setContentView(getDialogLayout());
		setCancelable(false);
	}

	private View getDialogLayout() {
		// Orientation is read once at build time; a later change in UIConfig needs another
		// initLayout.
		isLandscape = UIConfig.isLandscape;
		if (isLandscape) {
			return ShowHorizontalConfirmPayLayout();
		} else {
			return ShowVerticalConfirmPayLayout();
		}
	}

	/**
	 * Portrait tree: title bars, product card, phone row, then optional password, captcha and SMS
	 * rows, the pay button row, an agreement row, an extra third-party pay card, a prompt and
	 * bottom padding, all inside a ScrollView of the configured dialog size.
	 */
	private View ShowVerticalConfirmPayLayout() {
		mMainLayout = new IAPLinearLayout(mContext, this);
		LayoutParams mainLayoutP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout.setLayoutParams(mainLayoutP);

		// 主Layout是竖直方向，依次添加 顶部TITLE ，信息至...,
		// 支付密码，验证码，短信验证码,确认按钮, 监警通知，同意协议...

		// 创建三级Activity标题
		mMainLayout.addView(createMainTitleLayout(mContext));

		// 创建二级Activity标题
		mMainLayout.addView(createSmallTitleLayout(mContext, mBackBtn,
				mBackBtnClickListener));

		// 商品信息
		mProductInfoView = getProductInfoView();
		mMainLayout.addView(mProductInfoView);

		// On a mobile that has not switched to pad mode, the read-only bound number is shown
		// unless pay type is 1. Otherwise the editable phone row with its change link is shown.
		if (Global.isMobile() == true && !Global.getIsChangeToPad()) {
			if (getPayType() != 1) {
				mMainLayout.addView(getPhoneNumberView());
			}
		} else {
			mMainLayout.addView(getPhoneNumLayout());
		}

		// 用户密码输入
		if (needPwdTxt) {
			mMainLayout.addView(getInputPasswordLayout());
		}

		// 验证码
		if (isNeedInput) {
			mMainLayout.addView(getCheckCodeLayout());
		}

		// 短信验证码
		if (Global.isNeedSMSCode() == true || !Global.isMobile() == true
				|| Global.getIsChangeToPad()) {
			mMainLayout.addView(getSmsCodeLayout());
		}

		// 底部按钮
		if (1 == getPayType()) { // 只显示支付宝支付
			mMainLayout.addView(this.getThirdPayInfoView1());
		} else {
			mMainLayout
					.addView(getButtonLayout(mConfirmBtn, mOrderListener, "确 认"));
		}

		// 包月协议
		if (!TextUtils.isEmpty(mBillingArgs.getInstructionUrl())) {
			mMainLayout.addView(getMonthlyProtrolLayout());
		}

		// 另可选择支付宝支付
		if (2 == getPayType()) {
			mMainLayout.addView(getThirdPayInfoView2());
		}

		// The prompt goes into Global first because getTipTextLayout reads it back from there; the
		// tip row is added only for non-blank text.
		String prompString = mBillingArgs.getPromptMsg();
		// 存储提示信息
		Global.setPrompMsg(prompString);
		Global.setPrompUrl(mBillingArgs.getPromptUrl());
		if (prompString != null && prompString.trim().length() != 0) {
			mMainLayout.addView(getTipTextLayout(mBillingArgs.getPromptUrl()));
		}

		// 底部留白
		mMainLayout.addView(createBottomLayout(mContext));

		// The scroll view takes the fixed dialog size from UIConfig, centered, and fillViewport
		// stretches the content, so the rounded background covers the whole area.
		LayoutParams dialogLP = new LayoutParams(UIConfig.mDialogWidth,
				UIConfig.mDialogHeight);
		dialogLP.gravity = Gravity.CENTER;

		mScrollview = new ScrollView(mContext);
		mScrollview.setLayoutParams(dialogLP);
		mScrollview.setFillViewport(true);

		mMainLayout.setBackgroundDrawable(mScrollViewDrawable);
		mScrollview.addView(mMainLayout);
		return mScrollview;
	}

	/**
	 * Landscape tree with the same section order as the portrait one, but with a 10 px margin, the
	 * landscape product and captcha rows, and a scroll view that fills its parent.
	 */
	public View ShowHorizontalConfirmPayLayout() {

		mMainLayout = new LinearLayout(mContext);
		LayoutParams mainLayoutP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mainLayoutP.setMargins(10, 10, 10, 10);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout.setLayoutParams(mainLayoutP);

		// 主Layout是竖直方向，依次添加 顶部TITLE ，信息至... 充值设置，确认按钮, 监警通知，同意协议..

		// 创建三级Activity标题
		mMainLayout.addView(createMainTitleLayout(mContext));

		// 创建二级Activity标题
		mMainLayout.addView(createSmallTitleLayout(mContext, mBackBtn,
				mBackBtnClickListener));

		// 商品信息
		mProductInfoView = getHorizontalProductInfoView();
		mMainLayout.addView(mProductInfoView);
        
		if (Global.isMobile() == true && !Global.getIsChangeToPad()) {
			if (getPayType() != 1) {
				mMainLayout.addView(getPhoneNumberView());
			}
		} else {
			mMainLayout.addView(getPhoneNumLayout());
		}

		// 用户密码输入
		if (needPwdTxt) {
			mMainLayout.addView(getInputPasswordLayout());
		}

		// 验证码
		if (isNeedInput) {
			mMainLayout.addView(getHorizontalCheckCodeLayout());
		}

		// 短信验证码
		if (Global.isNeedSMSCode() == true || !Global.isMobile() == true
				|| Global.getIsChangeToPad() == true) {
			mMainLayout.addView(getSmsCodeLayout());
		}

		// 底部按钮
		if (1 == getPayType()) { // 只显示支付宝支付
			mMainLayout.addView(this.getThirdPayInfoView1());
		} else {
			mMainLayout
					.addView(getButtonLayout(mConfirmBtn, mOrderListener, "确 认"));
		}

		// 包月协议
		if (!TextUtils.isEmpty(mBillingArgs.getInstructionUrl())) {
			mMainLayout.addView(getMonthlyProtrolLayout());
		}
		
		
		// 另可选择支付宝支付
		if (2 == getPayType()) {
			mMainLayout.addView(getThirdPayInfoView2());
		}

		String prompString = mBillingArgs.getPromptMsg();
		// 存储提示信息
		Global.setPrompMsg(prompString);
		Global.setPrompUrl(mBillingArgs.getPromptUrl());
		if (prompString != null && prompString.trim().length() != 0) {
			mMainLayout.addView(getTipTextLayout(mBillingArgs.getPromptUrl()));
		}
		// 底部留白
		mMainLayout.addView(createBottomLayout(mContext));

		mScrollview = new ScrollView(mContext);
		LayoutParams dialogLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mScrollview.setLayoutParams(dialogLP);
		mScrollview.setFillViewport(true);

		mMainLayout.setBackgroundDrawable(mScrollViewDrawable);
		mScrollview.addView(mMainLayout);
		return mScrollview;

	}

	/**
	 * Portrait product card: items follow the order of the key list, one or two per row, with a
	 * gap line between rows.
	 */
	private View getProductInfoView() {
		LinearLayout mProductLL = new LinearLayout(mContext);
		LayoutParams mContentLayoutLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContentLayoutLP.topMargin = UIConfig.TopMargin;
		mContentLayoutLP.leftMargin = 5;
		mContentLayoutLP.rightMargin = 5;
		mProductLL.setLayoutParams(mContentLayoutLP);
		mProductLL.setOrientation(LinearLayout.VERTICAL);
		mProductLL.setPadding(5, 0, 5, 0);
		mProductLL.setBackgroundDrawable(mProductBG);

		Bitmap line = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infoline.png");
		HashMap<String, ViewItemInfo> productInfo = mBillingArgs.getInfo()
				.getInfo();
		ArrayList<String> keyArray = mBillingArgs.getInfo().getInfoKey();
		int prodSize = productInfo.size();
		// The first, second-to-last and last items get a row each; every other item pairs with the
		// next one, and ++i skips the partner. For 6 items the rows are [0], [1,2], [3,4], [5];
		// for 5 items they are [0], [1,2], [3], [4].
		for (int i = 0; i < prodSize; i++) {
			ViewItemInfo viewItemInfo = productInfo.get(keyArray.get(i));
			View itemView = null;
			if (i == 0) {
				itemView = creatInfoViewOne(viewItemInfo);

			} else if (i == prodSize - 1) {
				itemView = creatInfoViewOne(viewItemInfo);
			} else if (i == prodSize - 2) {
				itemView = creatInfoViewOne(viewItemInfo);
			} else {
				ViewItemInfo itemInfop1 = viewItemInfo;
				ViewItemInfo itemInfop2 = productInfo.get(keyArray.get(++i));
				itemView = creatInfoViewTwo(itemInfop1, itemInfop2);

			}
			mProductLL.addView(itemView);
			// No gap line follows the row that ends at the final index.
			if (i != (prodSize - 1)) {
				mProductLL.addView(createGapLine(line));
			}
		}
		return mProductLL;
	}

	/**
	 * Landscape product card, packing up to three items per row to use the wider screen.
	 */
	private View getHorizontalProductInfoView() {
		LinearLayout mProductLL = new LinearLayout(mContext);
		LayoutParams mContentLayoutLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContentLayoutLP.topMargin = UIConfig.TopMargin;
		mContentLayoutLP.leftMargin = 5;
		mContentLayoutLP.rightMargin = 5;
		mProductLL.setLayoutParams(mContentLayoutLP);
		mProductLL.setOrientation(LinearLayout.VERTICAL);
		mProductLL.setPadding(5, 0, 5, 0);
		mProductLL.setBackgroundDrawable(mProductBG);

		Bitmap line = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infoline.png");
		HashMap<String, ViewItemInfo> productInfo = mBillingArgs.getInfo()
				.getInfo();
		ArrayList<String> keyArray = mBillingArgs.getInfo().getInfoKey();
		int prodSize = productInfo.size();
		for (int i = 0; i < prodSize; i++) {
			ViewItemInfo viewItemInfo = productInfo.get(keyArray.get(i));
			View itemView = null;
			// The first row always pairs items 0 and 1, so this layout expects at least two items.
			if (i == 0) {
				ViewItemInfo itemInfop1 = viewItemInfo;
				ViewItemInfo itemInfop2 = productInfo.get(keyArray.get(++i));
				itemView = creatInfoViewTwo(itemInfop1, itemInfop2);
			} else if (i == prodSize - 1) {
				itemView = creatInfoViewOne(viewItemInfo);
			} else {
				if ((prodSize - i) > 0) {
					// Counts items left after the current one: one left gives a single row, two
					// give a pair, more give a triple. For 7 items the rows are [0,1], [2,3,4],
					// [5], [6]; for 5 items they are [0,1], [2,3], [4].
					switch (prodSize - i - 1) {
					case 1:
						itemView = creatInfoViewOne(viewItemInfo);
						break;
					case 2: {
						ViewItemInfo itemInfop1 = viewItemInfo;
						ViewItemInfo itemInfop2 = productInfo.get(keyArray
								.get(++i));
						itemView = creatInfoViewTwo(itemInfop1, itemInfop2);
						break;
					}
					default: {
						ViewItemInfo itemInfop1 = viewItemInfo;
						ViewItemInfo itemInfop2 = productInfo.get(keyArray
								.get(++i));
						ViewItemInfo itemInfop3 = productInfo.get(keyArray
								.get(++i));
						itemView = creatInfoViewThree(itemInfop1, itemInfop2,
								itemInfop3);
					}
					}
				}
			}
			mProductLL.addView(itemView);
			if (i != (prodSize - 1)) {
				mProductLL.addView(createGapLine(line));
			}
		}
		return mProductLL;
	}

	/**
	 * Full-width divider image; when the bitmap is null the view stays without a background.
	 */
	private ImageView createGapLine(Bitmap line) {
		ImageView gapLine = new ImageView(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		gapLine.setLayoutParams(lp);
		if (line != null) {
			if (mLineDrawable == null) {
				mLineDrawable = new BitmapDrawable(line);
			}
			gapLine.setBackgroundDrawable(mLineDrawable);
		}
		return gapLine;

	}

	/**
	 * One row holding two key/value items side by side.
	 */
	private View creatInfoViewTwo(ViewItemInfo itemInfop1,
			ViewItemInfo itemInfop2) {

		LinearLayout infoViewTwoLL = new LinearLayout(mContext);
		LayoutParams infoViewTwoLLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoViewTwoLL.setPadding(10, 5, 10, 5);
		infoViewTwoLL.setLayoutParams(infoViewTwoLLP);

		// 第一个信息项目-内容小布局
		LinearLayout itemLLp1 = new LinearLayout(mContext);
		// Width 0 with weight 1 on both halves splits the row into equal halves.
		LayoutParams itemLLp1LP = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		itemLLp1.setOrientation(LinearLayout.HORIZONTAL);
		itemLLp1.setLayoutParams(itemLLp1LP);

		TextView keyViewp1 = new TextView(mContext);
		keyViewp1.setText(itemInfop1.mKey);
		LayoutParams keyViewp1LP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		keyViewp1LP.rightMargin = 3;
		keyViewp1.setLayoutParams(keyViewp1LP);
		keyViewp1.setTextColor(itemInfop1.mKeyColor);
		keyViewp1.setTextSize(UIConfig.mProductInfoFont);
		itemLLp1.addView(keyViewp1);

		ProductItemView valueViewp1 = new ProductItemView(mContext);
		LayoutParams valueViewp1LP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueViewp1.setLayoutParams(valueViewp1LP);
		valueViewp1.setTextSize(UIConfig.mProductInfoFont);
		valueViewp1.setSingleLine();
		valueViewp1.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		// A repeat limit of -1 makes the marquee repeat without end when the single-line value is
		// too long.
		valueViewp1.setMarqueeRepeatLimit(-1);
		valueViewp1.setText(itemInfop1.mValue);
		valueViewp1.setTextColor(itemInfop1.mValueColor);
		itemLLp1.addView(valueViewp1);

		infoViewTwoLL.addView(itemLLp1);

		// 第二个信息项目-内容小布局
		LinearLayout itemLLp2 = new LinearLayout(mContext);
		LayoutParams itemLLp2LP = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		itemLLp2.setOrientation(LinearLayout.HORIZONTAL);
		itemLLp2.setLayoutParams(itemLLp2LP);

		TextView keyViewp2 = new TextView(mContext);
		// Reuses the first key's layout params, so both keys keep the 3 px right gap.
		keyViewp2.setLayoutParams(keyViewp1LP);
		keyViewp2.setText(itemInfop2.mKey);
		keyViewp2.setTextColor(itemInfop2.mKeyColor);
		keyViewp2.setTextSize(UIConfig.mProductInfoFont);
		itemLLp2.addView(keyViewp2);

		ProductItemView valueViewp2 = new ProductItemView(mContext);
		LayoutParams valueViewp2LP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueViewp2.setLayoutParams(valueViewp2LP);
		valueViewp2.setTextSize(UIConfig.mProductInfoFont);
		valueViewp2.setSingleLine(true);
		valueViewp2.setSingleLine();
		valueViewp2.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		valueViewp2.setMarqueeRepeatLimit(-1);
		valueViewp2.setText(itemInfop2.mValue);
		valueViewp2.setTextColor(itemInfop2.mValueColor);
		itemLLp2.addView(valueViewp2);

		infoViewTwoLL.addView(itemLLp2);

		return infoViewTwoLL;
	}

	/**
	 * Three items in one row, each a third of the width.
	 */
	private View creatInfoViewThree(ViewItemInfo itemInfop1,
			ViewItemInfo itemInfop2, ViewItemInfo itemInfop3) {
		LinearLayout infoViewThreeLL = new LinearLayout(mContext);
		LayoutParams infoViewThreeLLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoViewThreeLL.setPadding(10, 5, 10, 5);
		infoViewThreeLL.setLayoutParams(infoViewThreeLLP);

		infoViewThreeLL.addView(creatInfoItem(itemInfop1));
		infoViewThreeLL.addView(creatInfoItem(itemInfop2));
		infoViewThreeLL.addView(creatInfoItem(itemInfop3));
		return infoViewThreeLL;
	}

	/**
	 * Builds one weighted key/value cell; three of them share a row equally in creatInfoViewThree.
	 */
	private View creatInfoItem(ViewItemInfo itemInfo) {
		LinearLayout itemLL = new LinearLayout(mContext);
		LayoutParams itemLLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		itemLL.setOrientation(LinearLayout.HORIZONTAL);
		itemLL.setLayoutParams(itemLLP);

		TextView keyView = new TextView(mContext);
		LayoutParams keyViewLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		keyViewLP.rightMargin = 3;
		keyView.setLayoutParams(keyViewLP);
		keyView.setText(itemInfo.mKey);
		keyView.setTextColor(itemInfo.mKeyColor);
		keyView.setTextSize(UIConfig.mProductInfoFont);
		itemLL.addView(keyView);

		ProductItemView valueView = new ProductItemView(mContext);
		valueView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		valueView.setTextSize(UIConfig.mProductInfoFont);
		valueView.setSingleLine();
		valueView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		valueView.setMarqueeRepeatLimit(-1);
		valueView.setText(itemInfo.mValue);
		valueView.setTextColor(itemInfo.mValueColor);
		itemLL.addView(valueView);
		return itemLL;
	}

	/**
	 * One row with a single key/value item; the value fills the width left after the key.
	 */
	private View creatInfoViewOne(ViewItemInfo itemInfo) {
		LinearLayout infoViewOneLL = new LinearLayout(mContext);
		LayoutParams infoViewOneLLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoViewOneLL.setOrientation(LinearLayout.HORIZONTAL);
		infoViewOneLL.setPadding(10, 5, 10, 5);
		infoViewOneLL.setLayoutParams(infoViewOneLLP);

		TextView keyView = new TextView(mContext);
		LayoutParams keyViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		keyViewLP.rightMargin = 3;
		keyView.setLayoutParams(keyViewLP);
		keyView.setText(itemInfo.mKey);
		keyView.setTextColor(itemInfo.mKeyColor);
		keyView.setTextSize(UIConfig.mProductInfoFont);
		infoViewOneLL.addView(keyView);

		ProductItemView valueView = new ProductItemView(mContext);
		valueView.setTextSize(UIConfig.mProductInfoFont);
		LayoutParams valueViewLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		valueView.setLayoutParams(valueViewLP);
		valueView.setText(itemInfo.mValue);
		valueView.setSingleLine();
		valueView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		valueView.setMarqueeRepeatLimit(-1);

		valueView.setTextColor(itemInfo.mValueColor);
		infoViewOneLL.addView(valueView);

		return infoViewOneLL;
	}

	/**
	 * Read-only phone row showing the mobile number from BillingArgs info.
	 */
	private View getPhoneNumberView() {
		LinearLayout phoneLL = new LinearLayout(mContext);
		phoneLL.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams phoneLLLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		phoneLLLP.topMargin = UIConfig.TopMargin;
		phoneLLLP.leftMargin = 5;
		phoneLLLP.rightMargin = 5;
		phoneLL.setLayoutParams(phoneLLLP);
		phoneLL.setGravity(Gravity.CENTER_VERTICAL);
		phoneLL.setBackgroundDrawable(mPhoneBG);

		TextView phoneNumberDesc = new TextView(mContext);
		LayoutParams phoneNumberDescLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		phoneNumberDescLP.rightMargin = 3;
		phoneNumberDesc.setPadding(10, 10, 10, 10);
		phoneNumberDesc.setLayoutParams(phoneNumberDescLP);
		phoneNumberDesc.setText("手机号码:");
		phoneNumberDesc.setTextColor(0xFF818181);
		phoneNumberDesc.setTextSize(UIConfig.mProductInfoFont);
		phoneLL.addView(phoneNumberDesc);

		TextView phoneNumberValue = new TextView(mContext);
		phoneNumberValue.setTextSize(UIConfig.mProductInfoFont);

		LayoutParams phoneNumberValueLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		phoneNumberValue.setLayoutParams(phoneNumberValueLP);
		phoneNumberValue.setText(mBillingArgs.getInfo().getMobilePhone());
		phoneNumberValue.setTextColor(Color.BLACK);
		phoneLL.addView(phoneNumberValue);
		return phoneLL;
	}

	public View.OnClickListener getBackListener() {
		return backListener;
	}

	public void setBackListener(View.OnClickListener backListener) {
		this.backListener = backListener;
	}

	public android.view.View.OnClickListener getOkButtonListener() {
		return okButtonListener;
	}

	public void setOkButtonListener(
			android.view.View.OnClickListener okButtonListener) {
		this.okButtonListener = okButtonListener;
	}

	
	/**
	 * Reads the whole response of a fixed HTTP address byte by byte into a string with a 10-second
	 * connect timeout. Any exception is printed and leaves the result null.
	 */
	private String getInfoID() {
		
		String returnJSON = null;
		int response = -1;
		try {
		 	URL url = new URL("http://203.0.113.10:8080/sim/gettn");
		 	URLConnection conn = url.openConnection();
		 	conn.setConnectTimeout(10000);
		 	InputStream inStream = conn.getInputStream();
		 	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 	while ((response = inStream.read()) != -1) {
		 		bos.write(response);
		 	}
		 
		 	returnJSON = bos.toString();
		 	inStream.close();
		 	bos.close();
		 	} 
		 catch (Exception e) {
			e.printStackTrace();
		 }
		return returnJSON;
	}
	
	/**
	 * Return "" when the matching input was never built, so the request Bundle never holds null
	 * for them.
	 */
	public String getCheckAnswer() {
		return mCodeTxt == null ? "" : mCodeTxt.getText().toString();
	}

	public String getPassword() {
		return mPwdTxt == null ? "" : mPwdTxt.getText().toString();
	}

	/**
	 * The refresh link logs an event chosen by mobile or pad mode, shows the spinner instead of
	 * the picture and error text, and sends message 4 to the request handler. The answer comes
	 * back through refreshCheckCode.
	 */
	private void setRefreshOnClickListener() {
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Global.isMobile() == true
						&& Global.getIsChangeToPad() != true) {
					DAHelper.onEventOpt(mContext, mInfo,
							DAHelper.phone_pay_Picvf_reflush);

				} else {
					DAHelper.onEventOpt(mContext, mInfo,
							DAHelper.pad_pay_nofirst_somequest_cantsee);
				}
				mCheckCodeProgressBar.setVisibility(View.VISIBLE);
				mCheckCodeResultView.setVisibility(View.GONE);
				mCheckCodeView.setVisibility(View.GONE);
				Message refreshCheckCodeMsg = mReqHandler.obtainMessage();
				refreshCheckCodeMsg.what = 4;
				refreshCheckCodeMsg.obj = mListener;
				refreshCheckCodeMsg.sendToTarget();

			}
		});

	}

	/**
	 * 获取验证码按钮倒计时
	 * 
	 * @param v
	 */
	private void runTimer(View v) {
		// Resets the shared TimeHandler.time to 60, then a background thread posts 30001 about
		// once a second while the count stays positive and posts 30002 once it does not. This loop
		// never changes the count itself.
		mTimeHandler.setButton((Button) v);
		TimeHandler.time = 60;
		new Thread(new Runnable() {

			public void run() {
				while (TimeHandler.time > 0) {
					Message msg = new Message();
					msg.what = 30001;
					mTimeHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Message msg = mTimeHandler.obtainMessage();
				msg.what = 30002;
				msg.sendToTarget();
			}

		}).start();

	}

	/**
	 * Re-enables the get-SMS-code button and restores its normal image; it needs getSmsCodeLayout
	 * to have built the button.
	 */
	public void setCodeBtnClickable() {
		mGetSmsButton.setClickable(true);
		mGetSmsButton.setBackgroundDrawable(this.mOrageBtnDrawable);
	}

	/**
	 * Disables the button and shows the pressed image as its disabled look for the countdown.
	 */
	public void setCodeBtnUnClickable() {
		mGetSmsButton.setClickable(false);
		mGetSmsButton.setBackgroundDrawable(this.mOrageBtnPressDrawable);

	}

	/**
	 * Attaches an SMS request to mGetSmsCodeBtn. Unlike mSmsListener, it ignores the SMS-button
	 * flag and starts no countdown.
	 */
	private void setGetSmsCodeOnClickListener() {
		mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SMSManager smsManager = new SMSManager(mContext,
						mBillingArgs.getSessionId(), mInfo);
				smsManager.request(mContext, mInfo);

			}
		});
	}

	/**
	 * May be called from any thread: the new order data is stored at once and the views are
	 * updated on the UI thread. It needs a captcha section to have been built.
	 */
	public void refreshCheckCode(BillingArgs billingArgs) {
		this.mBillingArgs = billingArgs;
		Activity curActivity = (Activity) this.mContext;
		curActivity.runOnUiThread(new Runnable() {
            //刷新验证码图片
			public void run() {
				mCheckCodeImg = mBillingArgs.getCheckCode();
				// A picture shows the image; no picture shows the red failure text. The spinner is
				// hidden in both cases.
				if (mBillingArgs != null && mBillingArgs.getCheckCode() != null) {
					mCheckCodeView.setImageBitmap(mCheckCodeImg);
					mCheckCodeProgressBar.setVisibility(View.GONE);
					mCheckCodeResultView.setVisibility(View.GONE);
					mCheckCodeView.setVisibility(View.VISIBLE);
				} else {
					mCheckCodeProgressBar.setVisibility(View.GONE);
					mCheckCodeResultView.setVisibility(View.VISIBLE);
					mCheckCodeView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Password row: the label plus a masked single-line input that uses the custom keyboard.
	 */
	public View getInputPasswordLayout() {
		LinearLayout ll = new LinearLayout(mContext);
		LayoutParams mLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLP.topMargin = UIConfig.TopMargin;
		mLP.leftMargin = 5;
		mLP.rightMargin = 5;
		ll.setLayoutParams(mLP);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setBackgroundDrawable(mPasswordBG);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		TextView codeDescTxt = new TextView(mContext);
		LayoutParams descLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		descLP.rightMargin = 3;
		codeDescTxt.setPadding(10, 5, 10, 5);
		codeDescTxt.setLayoutParams(descLP);
		codeDescTxt.setText("支付密码:");
		codeDescTxt.setTextColor(0xFF818181);
		codeDescTxt.setTextSize(UIConfig.mProductInfoFont);
		ll.addView(codeDescTxt);

		mPwdTxt = new EditText(mContext);
		mPwdTxt.setId(ID_PWD_TXT);
		LayoutParams etLP;
		// Below density 1 the input gets a fixed 30 px height; otherwise it wraps its content.
		if (Global.mDensityDpi < 1) {
			etLP = new LayoutParams(LayoutParams.FILL_PARENT, 30);
		} else {
			etLP = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		etLP.rightMargin = 4;
		mPwdTxt.setLayoutParams(etLP);
		mPwdTxt.setOnFocusChangeListener(mEditOnFocusListener);
		mPwdTxt.setOnKeyListener(mEditKeyListener);
		mPwdTxt.setOnTouchListener(mEditTouchListener);
		mPwdTxt.setCursorVisible(true);
		mPwdTxt.setSingleLine();
		mPwdTxt.setFocusableInTouchMode(true);
		mPwdTxt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		mPwdTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
		mPwdTxt.setHint("请输入支付密码");
		// 使用自定义键盘，屏蔽系统输入法
		mPwdTxt.setInputType(EditorInfo.TYPE_NULL);
		ll.addView(mPwdTxt);
		return ll;
	}

	/**
	 * Portrait captcha card in two rows: the label, picture, spinner, failure text and refresh
	 * link first, then the answer prompt, the input and an empty spacer.
	 */
	public View getCheckCodeLayout() {
		LinearLayout ll = new LinearLayout(mContext);
		LayoutParams mLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLP.topMargin = UIConfig.TopMargin;
		mLP.leftMargin = 5;
		mLP.rightMargin = 5;
		ll.setLayoutParams(mLP);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(10, 5, 10, 5);
		ll.setBackgroundDrawable(mItemBG);

		LinearLayout ll1 = new LinearLayout(mContext);
		LayoutParams mLP1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll1.setPadding(10, 5, 10, 5);
		ll1.setLayoutParams(mLP1);

		TextView codeDescTxt = new TextView(mContext);
		LayoutParams descLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		descLP.rightMargin = 6;
		descLP.gravity = Gravity.CENTER_VERTICAL;
		codeDescTxt.setText("验证码:");
		codeDescTxt.setLayoutParams(descLP);
		codeDescTxt.setTextColor(0xFF818181);
		codeDescTxt.setTextSize(UIConfig.mProductInfoFont);
		ll1.addView(codeDescTxt);
		ll.addView(ll1);

		mCheckCodeView = new ImageView(mContext);
		// Shares descLP with the label, so the picture also gets the 6 px gap and vertical
		// centering.
		mCheckCodeView.setLayoutParams(descLP);

		// Without a fetched picture, a placeholder asset fills the slot.
		if (mCheckCodeImg != null) {
			mCheckCodeView.setImageBitmap(mCheckCodeImg);
		} else {
			Bitmap checkBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/yanzhengma_bg.png");
			if (checkBitmap != null) {
				mCheckCodeView.setImageBitmap(checkBitmap);
			}
		}
		ll1.addView(mCheckCodeView);

		mCheckCodeProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCheckCodeProgressBar.setLayoutParams(rlp);
		mCheckCodeProgressBar.setIndeterminate(true);
		mCheckCodeProgressBar.setVisibility(View.GONE);
		ll1.addView(mCheckCodeProgressBar);

		mCheckCodeResultView = new TextView(mContext);
		LayoutParams rlp1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		mCheckCodeResultView.setLayoutParams(rlp1);
		mCheckCodeResultView.setGravity(Gravity.CENTER);
		mCheckCodeResultView.setVisibility(View.GONE);
		mCheckCodeResultView.setText("刷新失败，请重试");
		mCheckCodeResultView.setTextColor(Color.RED);
		ll1.addView(mCheckCodeResultView);

		mRefreshBtn = new TextView(mContext);
		LayoutParams rLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rLP.gravity = Gravity.CENTER_VERTICAL;
		mRefreshBtn.setLayoutParams(rLP);
		mRefreshBtn.setPadding(1, 1, 1, 1);
		mRefreshBtn.setText(Html.fromHtml("<u>看不清</u>"));
		mRefreshBtn.setTextSize(UIConfig.mProductInfoFont);
		mRefreshBtn.setTextColor(Color.BLUE);
		setRefreshOnClickListener();
		ll1.addView(mRefreshBtn);

		LinearLayout ll2 = new LinearLayout(mContext);
		LayoutParams mLP2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll2.setPadding(10, 5, 10, 5);
		ll2.setLayoutParams(mLP2);

		TextView codeDescTxt1 = new TextView(mContext);
		codeDescTxt1.setText("请输入答案:");
		LayoutParams descLP1 = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		descLP1.rightMargin = 6;
		descLP1.gravity = Gravity.CENTER_VERTICAL;

		// The prompt uses descLP, which wraps its content, so the input and the empty spacer after
		// it split the leftover width equally.
		codeDescTxt1.setLayoutParams(descLP);
		codeDescTxt1.setTextColor(0xFF818181);
		codeDescTxt1.setTextSize(UIConfig.mProductInfoFont);
		ll2.addView(codeDescTxt1);

		mCodeTxt = new EditText(mContext);

		if (Global.mDensityDpi < 1) {
			mCodeTxt.setLayoutParams(new LayoutParams(0, 30, 1));
		} else {
			mCodeTxt.setLayoutParams(new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1));
		}

		mCodeTxt.setOnKeyListener(mEditKeyListener);
		mCodeTxt.setOnFocusChangeListener(mEditOnFocusListener);
		mCodeTxt.setOnTouchListener(mEditTouchListener);

		mCodeTxt.setCursorVisible(true);
		mCodeTxt.setFocusableInTouchMode(true);
		mCodeTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
		mCodeTxt.setId(ID_CODE_TXT);
		mCodeTxt.setHint("验证码答案");
		mCodeTxt.setInputType(EditorInfo.TYPE_NULL);
		ll2.addView(mCodeTxt);

		TextView codeDescTxt2 = new TextView(mContext);
		LayoutParams descLP2 = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		codeDescTxt2.setLayoutParams(descLP2);
		ll2.addView(codeDescTxt2);

		ll.addView(ll2);
		return ll;

	}

	/**
	 * The change link logs an event, opens the bind dialog in mode 0 with this dialog's handlers,
	 * listener and order data, and then closes this dialog.
	 */
	private void setPhoneNumOnClickListener() {
		mSetPhoneNumBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				DAHelper.onEventOpt(mContext, mInfo, DAHelper.pad_pay_nofirst_somequest_change);

				mPurchaseUI.showBindDialog(mContext, 0,
						mListener, mReqHandler, mRespHandler, mInfo,
						mBillingArgs);
				dismiss();
			}
		});
	}

	/**
	 * Phone row for pad mode: a prompt, the stored number, and a change link that hands over to
	 * the bind dialog.
	 */
	public View getPhoneNumLayout() {
		LinearLayout ll = new LinearLayout(mContext);
		LayoutParams mLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLP.topMargin = UIConfig.TopMargin;
		mLP.leftMargin = 5;
		mLP.rightMargin = 5;
		ll.setLayoutParams(mLP);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(10, 5, 10, 5);
		ll.setBackgroundDrawable(mPhoneBG);

		LinearLayout ll1 = new LinearLayout(mContext);
		LayoutParams mLP1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll1.setPadding(10, 5, 10, 5);
		ll1.setLayoutParams(mLP1);
		ll1.setGravity(Gravity.CENTER_VERTICAL);

		TextView codeDescTxt = new TextView(mContext);
		codeDescTxt.setText("请输入手机号码:");
		LayoutParams descLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		descLP.rightMargin = 6;
		descLP.gravity = Gravity.CENTER_VERTICAL;
		codeDescTxt.setLayoutParams(descLP);
		codeDescTxt.setTextColor(0xFF818181);
		codeDescTxt.setTextSize(UIConfig.mProductInfoFont);
		ll1.addView(codeDescTxt);
		ll.addView(ll1);

		mPhoneTxt = new TextView(mContext);


		LayoutParams etLP;
		if (Global.mDensityDpi < 1) {
			etLP = new LayoutParams(LayoutParams.WRAP_CONTENT, 30);
		} else {
			etLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		etLP.gravity = Gravity.CENTER_VERTICAL;
		mPhoneTxt.setLayoutParams(etLP);
		mPhoneTxt.setCursorVisible(true);

		// The number shown comes from local storage through DBProvider, not from BillingArgs.
		DBProvider dbP  = new DBProvider(mContext);
		mPhoneTxt.setText(dbP.GetPhoneNum());
		mPhoneTxt.setTextColor(Color.BLACK);
		mPhoneTxt.setTextSize(UIConfig.mProductInfoFont);

		ll1.addView(mPhoneTxt);

		mSetPhoneNumBtn = new TextView(mContext);
		LayoutParams rLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		mSetPhoneNumBtn.setLayoutParams(rLP);
		mSetPhoneNumBtn.setPadding(15, 1, 1, 1);
		mSetPhoneNumBtn.setText(Html.fromHtml("<u>更改</u>"));
		mSetPhoneNumBtn.setTextSize(UIConfig.mProductInfoFont);
		mSetPhoneNumBtn.setTextColor(Color.BLUE);
		setPhoneNumOnClickListener();
		ll1.addView(mSetPhoneNumBtn);

		return ll;

	}

	/**
	 * SMS code row: the label, an input on the custom keyboard, and the get-code button with its
	 * countdown.
	 */
	public View getSmsCodeLayout() {
		LinearLayout ll = new LinearLayout(mContext);
		LayoutParams mLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLP.topMargin = UIConfig.TopMargin;
		mLP.leftMargin = 5;
		mLP.rightMargin = 5;
		ll.setLayoutParams(mLP);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(10, 5, 10, 5);
		ll.setBackgroundDrawable(mItemBG);

		LinearLayout ll1 = new LinearLayout(mContext);
		LayoutParams mLP1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll1.setPadding(10, 5, 10, 5);
		ll1.setLayoutParams(mLP1);
		ll1.setGravity(Gravity.CENTER_VERTICAL);

		TextView codeDescTxt = new TextView(mContext);
		codeDescTxt.setText("手机验证码:");
		LayoutParams descLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		descLP.rightMargin = 6;
		descLP.gravity = Gravity.CENTER_VERTICAL;
		codeDescTxt.setLayoutParams(descLP);
		codeDescTxt.setTextColor(0xFF818181);
		codeDescTxt.setTextSize(UIConfig.mProductInfoFont);
		ll1.addView(codeDescTxt);

		mSmsCodeTxt = new EditText(mContext);
		LayoutParams etLP;
		// The input width follows density. At density 1 or below it is 30% of the screen width and
		// 30 px tall, up to 1.5 it is 30% wide with wrapped height, and above that it wraps both
		// ways. For example, a 480 px screen at density 1.5 gives 144 px.
		if (Global.mDensityDpi <= 1) {
			etLP = new LayoutParams((int) (Global.mScreenWidth * 0.3), 30);
		}else if (Global.mDensityDpi <= 1.5) {
			etLP = new LayoutParams((int) (Global.mScreenWidth * 0.3), LayoutParams.WRAP_CONTENT);
		} else {
			etLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		etLP.gravity = Gravity.CENTER_VERTICAL;
		mSmsCodeTxt.setLayoutParams(etLP);
		mSmsCodeTxt.setOnKeyListener(mEditKeyListener);
		mSmsCodeTxt.setOnFocusChangeListener(mEditOnFocusListener);
		mSmsCodeTxt.setOnTouchListener(mEditTouchListener);
		mSmsCodeTxt.setCursorVisible(true);
		mSmsCodeTxt.setFocusableInTouchMode(true);
		mSmsCodeTxt.setBackgroundDrawable(mEditUnFocusedDrawable);
		mSmsCodeTxt.setId(ID_SMS_CODE_TXT);
		mSmsCodeTxt.setHint("验证码答案");
		mSmsCodeTxt.setTextSize(UIConfig.mProductInfoFont);
		mSmsCodeTxt.setInputType(EditorInfo.TYPE_NULL);
		ll1.addView(mSmsCodeTxt);

		mGetSmsButton = new Button(mContext);
		LayoutParams btnLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mGetSmsButton.setGravity(Gravity.CENTER);

		// Shows the pressed image on ACTION_DOWN and the normal one on any other action while the
		// button is clickable. Returning false lets the button still deliver its click.
		mGetSmsButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundDrawable(mOrageBtnPressDrawable);
					break;
				default:
					if (v.isClickable()) {
						v.setBackgroundDrawable(mOrageBtnDrawable);
					}
					break;
				}
				return false;
			}
		});

		// The button size depends on density and orientation. For example, an 800 px landscape
		// screen at density 1.5 gives (int)(800*0.4) = 320 px by 30 px; below density 1 the height
		// drops to 15 px.
		if (Global.mDensityDpi >= 2) {
			if (UIConfig.isLandscape) {

				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.3),
						LayoutParams.WRAP_CONTENT);
			} else {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.3),
						LayoutParams.WRAP_CONTENT);
			}
		} else if (Global.mDensityDpi >= 1.5) {
			if (UIConfig.isLandscape) {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.4), 30);
			} else {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.3), 30);
			}
		} else if (Global.mDensityDpi >= 1) {
			if (UIConfig.isLandscape) {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.4), 28);
			} else {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.3), 28);
			}
		} else {
			if (UIConfig.isLandscape) {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.3), 15);
			} else {
				btnLP = new LayoutParams((int) (Global.mScreenWidth * 0.2), 15);
			}

		}
		
		btnLP.gravity = Gravity.CENTER_VERTICAL;
		btnLP.setMargins(2, 0, 0, 0);
		mGetSmsButton.setGravity(Gravity.CENTER);
		mGetSmsButton.setPadding(0, 8, 0, 12);
		mGetSmsButton.setText("获取验证码");
		mGetSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				UIConfig.mTextFont);
		mGetSmsButton.setTextColor(Color.WHITE);
		mGetSmsButton.setLayoutParams(btnLP);
		mGetSmsButton.setBackgroundDrawable(this.mOrageBtnDrawable);
		mGetSmsButton.setOnClickListener(mSmsListener);
		// The TimeHandler must exist before the automatic click below, because that click starts
		// runTimer.
		mTimeHandler = new TimeHandler(60, this);

		ll1.addView(mGetSmsButton);
		
		// When Global marks the SMS button as already pressed, the listener runs at once. The flag
		// makes it skip a new SMS request and only restart the countdown; the flag is then
		// cleared.
		if (Global.getSmsBtnPassed()) {
			mSmsListener.onClick(mGetSmsButton);
		}
		Global.setSmsBtnPassed(false);

		ll.addView(ll1);
		return ll;
	}

	/**
	 * The SMS code typed by the user, or "" when the SMS row was not built.
	 */
	public String getRandomPwd() {
		return mSmsCodeTxt == null ? "" : mSmsCodeTxt.getText().toString();

	}

	private android.view.View.OnClickListener mOnCheckBoxClickListener = new View.OnClickListener() {

		public void onClick(View v) {

		}

	};

	/**
	 * Confirm handler: checks the captcha and password inputs, logs analytics, sets the pay way in
	 * Global, shows a progress dialog and posts message 2, with the answers in a Bundle, to the
	 * request handler.
	 */
	private android.view.View.OnClickListener mOrderListener = new View.OnClickListener() {

		public void onClick(View v) {

			// Analytics timing starts on every press, even one that then stops on an empty input.
			DAHelper.setStartTime();
			DAHelper.mCurrentStytle = 3;
			if (isUnionPay) {
				DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_OK);
			} else {
				if (mBillingArgs.isNeedInput()) {
					DAHelper.onEventOpt(mContext, mInfo,
							DAHelper.phone_pay_Picvf_ok);
					// The captcha answer is trimmed back into the field, so surrounding spaces are
					// neither counted nor sent; an empty result stops the submit with a toast.
					String checkCodeStr = mCodeTxt.getText().toString();
					mCodeTxt.setText(checkCodeStr.trim());

					// 验证码不能为空
					if (mCodeTxt != null
							&& mCodeTxt.getText().toString().length() == 0) {
						Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				if (mBillingArgs.getNeedPasswd()) {
					DAHelper.onEventOpt(mContext, mInfo,
							DAHelper.phone_pay_pwd_ok);
					// Only a password field that is shown blocks the submit when empty.
					if (mPwdTxt != null
							&& mPwdTxt.isShown()
							&& mPwdTxt.getText().toString().length() == 0) {
						Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}

				String dyMark = mInfo.getDyAnswer();
				if (dyMark == null) {
					dyMark = "";
				}
				if (Global.isNeedSMSCode() == true && Global.isMobile()
						&& !Global.getIsChangeToPad()) {
					DAHelper.onEventOpt(mContext, mInfo,
							DAHelper.phone_pay_vf_ok);
				}
				// Precedence groups this as (SMS code needed and not mobile) or switched to pad,
				// so any pad switch logs pad_pay_success_ok.
				if (Global.isNeedSMSCode() == true && !Global.isMobile()
						|| Global.getIsChangeToPad()) {
					DAHelper.onEventOpt(mContext, mInfo,
							DAHelper.pad_pay_success_ok);
				} else {
					DAHelper.onEventOpt(mContext, mInfo, DAHelper.phone_pay_OK);
				}
                
		         // When the host activity is finishing, the request is not sent.
		         if (((Activity)mContext).isFinishing()){
			         LogUtil.e(TAG, "Activity is finished!");
			         return;
		         }
				
				// Pay types 0 and 2 store pay way "1" and type 1 stores "3"; type -1 leaves the
				// previous Global value untouched.
				if (getPayType() == 0) {
					LogUtil.e(TAG, "getPayType = 0");
					Global.setpayway("1");
				} else if (1 == getPayType()) {
					LogUtil.e(TAG, "getPayType = 1");
					Global.setpayway("3");
				} else if (2 == getPayType()) {
					LogUtil.e(TAG, "getPayType = 2");
					Global.setpayway("1");
				}
				// The Bundle keys are the ones read by the request handler; arg1 is 1 and the
				// shared listener travels as obj.
				mPurchaseUI.showProgressDialog(mContext);
				Bundle bundle = new Bundle();
				bundle.putString("dyMark", dyMark);
				bundle.putString("CheckAnswer", getCheckAnswer());
				bundle.putString("CheckId", mBillingArgs.getCheckId());
				bundle.putString("Password", getPassword());
				bundle.putString("SessionId", mBillingArgs.getSessionId());
				bundle.putInt("OrderCount", mBillingArgs.getOrderCount());
				bundle.putBoolean("multiSubs", mBillingArgs.multiSubs());
				bundle.putBoolean("NeedPasswd", mBillingArgs.getNeedPasswd());
				bundle.putBoolean("NeedInput", mBillingArgs.isNeedInput());
				String randPwd = getRandomPwd();
				bundle.putString("RandomPwd", randPwd);

				Message msg = mReqHandler.obtainMessage();
				msg.what = 2;
				msg.obj = mListener;
				msg.arg1 = 1;
				msg.setData(bundle);
				msg.sendToTarget();

			}
		}
	};

	/**
	 * Get-code button handler: logs an event by mobile or pad mode, requests an SMS unless the
	 * Global flag says one was already sent, clears that flag, then disables the button and starts
	 * the countdown.
	 */
	private android.view.View.OnClickListener mSmsListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (Global.isMobile() == true
					&& Global.getIsChangeToPad() != true) {
				DAHelper.onEventOpt(mContext, mInfo,
						DAHelper.phone_pay_vf_reflush);
				

			} else {
				DAHelper.onEventOpt(mContext, mInfo,
						DAHelper.pad_pay_nofirst_somequest_get);
			}
			
			if (!Global.getSmsBtnPassed()) {
				SMSManager smsManager = new SMSManager(mContext, mBillingArgs.getSessionId(), mInfo);
				smsManager.request(mContext, mInfo);
			}
			Global.setSmsBtnPassed(false);

			setCodeBtnUnClickable();	
			runTimer(v);

		}
	};

	/**
	 * Ties the confirm button to the agreement checkbox: unchecked disables it and shows the
	 * disabled background, and checked re-enables it with the normal state background.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mConfirmBtn != null) {
				mConfirmBtn.setEnabled(isChecked);
				if (isChecked) {
					mConfirmBtn.setBackgroundDrawable(mBtnStateDrawable);
				} else {
					mConfirmBtn.setBackgroundDrawable(mBtnDisableBG);
				}
			}
		}
	};

	/**
	 * Tapping the agreement text toggles the checkbox, which in turn fires
	 * onCheckedChangeListener.
	 */
	private View.OnClickListener checkboxClickListner = new View.OnClickListener() {

		public void onClick(View v) {
			setCheckBox(!mCheckbox.isChecked());
		}

	};

	/**
	 * Does nothing when no agreement row was built.
	 */
	public void setCheckBox(boolean isCheck) {
		if (mCheckbox != null) {
			mCheckbox.setChecked(isCheck);
		}

	}

	/**
	 * Landscape captcha card on a single row: prompt, picture, spinner, failure text, refresh
	 * link, a second prompt, the input and a spacer.
	 */
	public View getHorizontalCheckCodeLayout() {
		LinearLayout mCheckCodeLayout = new LinearLayout(mContext);
		LayoutParams mLP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLP.topMargin = UIConfig.TopMargin;
		mLP.leftMargin = 5;
		mLP.rightMargin = 5;
		mCheckCodeLayout.setLayoutParams(mLP);

		mCheckCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
		mCheckCodeLayout.setPadding(10, 5, 10, 5);
		mCheckCodeLayout.setBackgroundDrawable(mItemBG);

		TextView codeDescTxt = new TextView(mContext);
		codeDescTxt.setText("请输入答案:");
		LayoutParams descLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		descLP.rightMargin = 10;
		descLP.gravity = Gravity.CENTER_VERTICAL;
		codeDescTxt.setPadding(10, 5, 0, 5);
		codeDescTxt.setLayoutParams(descLP);
		codeDescTxt.setTextColor(0xFF818181);
		codeDescTxt.setTextSize(UIConfig.mProductInfoFont);
		mCheckCodeLayout.addView(codeDescTxt);

		mCheckCodeView = new ImageView(mContext);
		mCheckCodeView.setLayoutParams(descLP);

		if (mCheckCodeImg != null) {
			mCheckCodeView.setImageBitmap(mCheckCodeImg);
		} else {
			Bitmap checkBitmap = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/yanzhengma_bg.png");
			if (checkBitmap != null) {
				mCheckCodeView.setImageBitmap(checkBitmap);
			}
		}
		mCheckCodeLayout.addView(mCheckCodeView);
		
		// Uses the default-size spinner here, while the portrait layout uses the small style.
		mCheckCodeProgressBar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCheckCodeProgressBar.setLayoutParams(rlp);
		mCheckCodeProgressBar.setIndeterminate(true);
		mCheckCodeProgressBar.setVisibility(View.GONE);
		mCheckCodeLayout.addView(mCheckCodeProgressBar);

		mCheckCodeResultView = new TextView(mContext);
		LayoutParams rlp1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		mCheckCodeResultView.setLayoutParams(rlp1);
		mCheckCodeResultView.setGravity(Gravity.CENTER);
		mCheckCodeResultView.setVisibility(View.GONE);
		mCheckCodeResultView.setText("刷新失败，请重试");
		mCheckCodeResultView.setTextColor(Color.RED);
		mCheckCodeLayout.addView(mCheckCodeResultView);

		mRefreshBtn = new TextView(mContext);
		LayoutParams rLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rLP.rightMargin = 10;
		rLP.gravity = Gravity.CENTER_VERTICAL;
		mRefreshBtn.setLayoutParams(rLP);
		mRefreshBtn.setPadding(1, 1, 1, 1);
		mRefreshBtn.setText(Html.fromHtml("<u>看不清</u>"));
		mRefreshBtn.setTextSize(UIConfig.mProductInfoFont);
		mRefreshBtn.setTextColor(Color.BLUE);
		setRefreshOnClickListener();
		mCheckCodeLayout.addView(mRefreshBtn);

		TextView codeDescTxt1 = new TextView(mContext);
		codeDescTxt1.setText("请输入答案:");
		LayoutParams descLP1 = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		descLP1.leftMargin = 10;
		descLP1.rightMargin = 4;
		descLP1.gravity = Gravity.CENTER_VERTICAL;

		// Takes descLP, not descLP1, so this prompt wraps its text and keeps the 10 px right gap.
		codeDescTxt1.setLayoutParams(descLP);
		codeDescTxt1.setTextColor(0xFF818181);
		codeDescTxt1.setTextSize(UIConfig.mProductInfoFont);
		mCheckCodeLayout.addView(codeDescTxt1);

		mCodeTxt = new EditText(mContext);
		mCodeTxt.setLayoutParams(new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));

		mCodeTxt.setOnKeyListener(mEditKeyListener);
		mCodeTxt.setOnFocusChangeListener(mEditOnFocusListener);
		mCodeTxt.setOnTouchListener(mEditTouchListener);
		mCodeTxt.setFocusableInTouchMode(true);
		mCodeTxt.setBackgroundDrawable(this.mEditUnFocusedDrawable);
		mCodeTxt.setId(ID_CODE_TXT);
		mCodeTxt.setHint("验证码答案");
		mCodeTxt.setInputType(EditorInfo.TYPE_NULL);
		mCheckCodeLayout.addView(mCodeTxt);

		TextView codeDescTxt2 = new TextView(mContext);
		LayoutParams descLP2 = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		codeDescTxt2.setLayoutParams(descLP2);
		mCheckCodeLayout.addView(codeDescTxt2);

		LinearLayout checlCodell2 = new LinearLayout(mContext);
		LayoutParams mLP2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		checlCodell2.setPadding(10, 5, 10, 5);
		checlCodell2.setLayoutParams(mLP2);

		return mCheckCodeLayout;
	}

	/**
	 * 文本提示信息，有链接地址时显示为可点击链接。
	 * 
	 * @param url
	 * @return
	 */
	private View getTipTextLayout(String url) {
		// The row is white with rounded corners and shows the prompt stored in Global by the
		// layout builder.
		LinearLayout tipLayout = new LinearLayout(mContext);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		tipLayout.setOrientation(LinearLayout.VERTICAL);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;

		tipLayout.setLayoutParams(lp);

		tipLayout.setBackgroundDrawable(DrawableUtil.getInfoBackground(
				Color.WHITE, 10, 10));
		tipLayout.setPadding(6, 6, 6, 6);
		
		
		TextView tipTextView = new TextView(mContext);

		String prompString = Global.getPrompMsg();
		// For a non-blank URL the prompt becomes an anchor to BillingArgs' prompt URL, and
		// LinkMovementMethod makes it tappable; otherwise plain text is shown.
		if (url != null && url.trim().length() != 0) {
			tipTextView.setText(Html.fromHtml("<a href=\""
					+ mBillingArgs.getPromptUrl() + "\">" + prompString
					+ "</a> "));

			tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			tipTextView.setText(prompString);
		}
		// Adds 1 px to each line and multiplies line height by 1.3.
		tipTextView.setLineSpacing(1, 1.3f);
		tipTextView.setTextSize(UIConfig.mProductInfoFont);
		tipTextView.setTextColor(0xFF818181);
		tipLayout.addView(tipTextView);
		return tipLayout;
	}

	/**
	 * Agreement row: a checkbox, tappable "read and agree" text, and a link that opens the
	 * disclaimer dialog.
	 */
	public View getMonthlyProtrolLayout() {
		// 添加包月协议
		LinearLayout mMonthlyProtrolLayout = new LinearLayout(mContext);
		LayoutParams mLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = UIConfig.getAlignLeft();
		mLayoutParams.topMargin = 10;
		mMonthlyProtrolLayout.setOrientation(LinearLayout.HORIZONTAL);
		mMonthlyProtrolLayout.setLayoutParams(mLayoutParams);

		mCheckbox = new CheckBox(mContext);
		// Starts checked, and the change listener is attached afterwards, so it does not fire for
		// this initial state.
		mCheckbox.setChecked(true);
		LayoutParams checkboxLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkboxLayoutParams.leftMargin = UIConfig.getAlignLeft();
		checkboxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mCheckbox.setLayoutParams(checkboxLayoutParams);
		StateListDrawable checkboxStateDrawable = new StateListDrawable();
		checkboxStateDrawable.addState(new int[] { android.R.attr.state_checked },
				mCheckboxCheckedBG);
		// A state spec containing 0 matches any state, so this entry serves as the unchecked
		// fallback after the checked entry.
		checkboxStateDrawable.addState(new int[] { 0 }, mCheckboxUncheckBG);
		mCheckbox.setButtonDrawable(checkboxStateDrawable);

		mCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
		mMonthlyProtrolLayout.addView(mCheckbox);

		TextView textView = new TextView(mContext);
		LayoutParams textLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.leftMargin = UIConfig.getAlignLeft();
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(textLayoutParams);
		textView.setText("已阅读并同意");
		textView.setTextSize(UIConfig.mBottomTextFont);
		textView.setTextColor(Color.BLACK);
		textView.setOnClickListener(checkboxClickListner);
		mMonthlyProtrolLayout.addView(textView);

		mAutoLinkTextView = new TextView(mContext);
		mAutoLinkTextView.setAutoLinkMask(Linkify.WEB_URLS);

		LayoutParams urlLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		urlLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mAutoLinkTextView.setLayoutParams(urlLayoutParams);
		mAutoLinkTextView.setText(Html
				.fromHtml("<a href=\"http://agreement.example\">用户协议</a> "));
		mAutoLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mAutoLinkTextView.setTextSize(UIConfig.mBottomTextFont);

		// 用自定义点击替换原链接，点击后显示协议对话框
		final CharSequence text = mAutoLinkTextView.getText();
		// All spans are removed and one MonthlyURLSpan covers the whole text, so a tap opens the
		// disclaimer dialog instead of the anchor's address. This happens only when the text is
		// Spannable.
		if (text instanceof Spannable) {
			int end = text.length();

			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();

			style.setSpan(new MonthlyURLSpan(text.toString()), 0, end,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			mAutoLinkTextView.setText(style);
		}
		mMonthlyProtrolLayout.addView(mAutoLinkTextView);
		return mMonthlyProtrolLayout;

	}

	/**
	 * Click target placed over the whole agreement link text.
	 */
	private class MonthlyURLSpan extends ClickableSpan {

		MonthlyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Closes the purchase dialog before showing the disclaimer for the instruction URL;
			// that dialog gets this purchase dialog as both its dismiss listener and its purchase
			// dialog.
			PurchaseDialog.this.dismiss();
			DisclaimerDialog tipDialog = new DisclaimerDialog(mContext,mBillingArgs.getInstructionUrl(),mPurchaseUI,mInfo);
			tipDialog.setOnDismissListener(PurchaseDialog.this);
			tipDialog.setPurchaseDialog(PurchaseDialog.this);
			tipDialog.show();
		}

		private String mUrl;
	}

	/**
	 * 获取支付方式，由全局变量AllPayway决定。
	 */
	private int getPayType() {
		int payType = -1;
		// mark-获取计费方式
		String allpayway = Global.getAllpayway();
		// A pay-way string starting with "1" is decoded from its second and sixth characters, so
		// it must then be at least six characters long. "110001" gives 2, "110000" gives 0,
		// "100001" gives 1; a blank string or a first character other than "1" gives -1.
		if (allpayway != null && allpayway.trim().length() > 0) {
			if (allpayway.substring(0, 1).compareTo("1") == 0) {
				String YX = allpayway.substring(5, 6); // 支付宝开关
				String DK = allpayway.substring(1, 2);
				if (YX.compareTo("1") == 0 && DK.compareTo("1") == 0) {
					payType = 2;
				} else if (DK.compareTo("1") == 0) {
					payType = 0;
				} else if (YX.compareTo("1") == 0) {
					payType = 1;
				}
			}
		}
		return payType;
	}

	/**
	 * Third-party pay button row; its click goes to mThirdPayClickListener.
	 */
	private View getThirdPayInfoView1() {
		LinearLayout thirdPayInfoLayout1 = new LinearLayout(mContext);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = UIConfig.BUTTON_AUTHCODE_INTERVAL;
		thirdPayInfoLayout1.setOrientation(LinearLayout.VERTICAL);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		thirdPayInfoLayout1.setLayoutParams(lp);

		Button confirmBtn = new Button(mContext);

		// 确认按钮
		confirmBtn.setGravity(Gravity.CENTER);
		LayoutParams btnLP;
		// Button height by density: below 1 it is 40 px, exactly 1 wraps, between 1 and 2 it is 80
		// px, and 2 or more is 130 px.
		if (Global.mDensityDpi < 1) {
			btnLP = new LayoutParams(LayoutParams.FILL_PARENT, 40);
		} else if (Global.mDensityDpi == 1) {
			btnLP = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else if (Global.mDensityDpi > 1 && Global.mDensityDpi < 2) {
			btnLP = new LayoutParams(LayoutParams.FILL_PARENT, 80);
		} else {
			btnLP = new LayoutParams(LayoutParams.FILL_PARENT, 130);
		}
		btnLP.gravity = Gravity.CENTER_HORIZONTAL;
		confirmBtn.setGravity(Gravity.CENTER);
		confirmBtn.setPadding(0, 8, 0, 12);
		confirmBtn.setText("支付宝支付");
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				UIConfig.mButtonFontSize);
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setLayoutParams(btnLP);
		confirmBtn.setBackgroundDrawable(mBtnStateDrawable);
		confirmBtn.setOnClickListener(mThirdPayClickListener);
		thirdPayInfoLayout1.addView(confirmBtn);
		return thirdPayInfoLayout1;

	}

	/**
	 * Card headed by a title and a gap line, with the third-party pay button from
	 * getThirdPayInfoView1 inside.
	 */
	private View getThirdPayInfoView2() {
		LinearLayout thirdPayInfoLayout = new LinearLayout(mContext);

		LayoutParams mThirdPayInfoLayoutP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mThirdPayInfoLayoutP.topMargin = UIConfig.TopMargin;
		mThirdPayInfoLayoutP.leftMargin = 5;
		mThirdPayInfoLayoutP.rightMargin = 5;
		thirdPayInfoLayout.setLayoutParams(mThirdPayInfoLayoutP);
		thirdPayInfoLayout.setOrientation(LinearLayout.VERTICAL);
		thirdPayInfoLayout.setPadding(10, 0, 10, 0);
		thirdPayInfoLayout.setBackgroundDrawable(mThirdPayBG);

		TextView thirdPayTitle = new TextView(mContext);
		LayoutParams thirdPayTitleLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		thirdPayTitleLP.leftMargin = 10;
		thirdPayTitleLP.topMargin = 5;
		thirdPayTitleLP.bottomMargin = 5;
		thirdPayTitle.setLayoutParams(thirdPayTitleLP);
		thirdPayTitle.setText("您还可以选择：");
		thirdPayTitle.setTextColor(0xFF6C6C6C);
		thirdPayTitle.setTextSize(UIConfig.mProductInfoFont);
		thirdPayInfoLayout.addView(thirdPayTitle);

		Bitmap line = UIConfig.readImageFile(mContext, "mmiap/image/vertical/infoline.png");
		thirdPayInfoLayout.addView(createGapLine(line));

		thirdPayInfoLayout.addView(getThirdPayInfoView1());

		return thirdPayInfoLayout;

	}

	/**
	 * Two-line description of page-based third-party pay; the name line is clickable only when pay
	 * type is 2.
	 */
	private View getThirdPayInfoViewText() {
		LinearLayout thirdPayInfoViewTextLL = new LinearLayout(mContext);
		LayoutParams thirdPayInfoViewTextLP = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		thirdPayInfoViewTextLP.gravity = Gravity.CENTER_VERTICAL;
		thirdPayInfoViewTextLP.leftMargin = 5;
		thirdPayInfoViewTextLL.setLayoutParams(thirdPayInfoViewTextLP);
		thirdPayInfoViewTextLL.setOrientation(LinearLayout.VERTICAL);
		thirdPayInfoViewTextLL.setPadding(5, 0, 5, 0);

		TextView thirdPayNameView = new TextView(mContext);
		LayoutParams thirdPayNameViewLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		thirdPayNameViewLP.leftMargin = 3;
		thirdPayNameViewLP.topMargin = 5;
		thirdPayNameView.setLayoutParams(thirdPayNameViewLP);
		thirdPayNameView.setText("支付宝页面支付");
		thirdPayNameView.setTextColor(0xFF005BAB);
		thirdPayNameView.setTextSize(UIConfig.mSmallTitleFont);
		if (2 == this.getPayType()) {
			thirdPayNameView.setOnClickListener(mThirdPayClickListener);
		}
		thirdPayInfoViewTextLL.addView(thirdPayNameView);

		TextView thirdPayInfoView = new TextView(mContext);
		LayoutParams thirdPayInfoViewLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		thirdPayInfoViewLP.leftMargin = 3;
		thirdPayInfoView.setLayoutParams(thirdPayInfoViewLP);
		thirdPayInfoView.setText("支持银行卡支付，无需登录");
		thirdPayInfoView.setTextColor(0xFF6C6C6C);
		thirdPayInfoView.setTextSize(UIConfig.mProductInfoFont);
		thirdPayInfoViewTextLL.addView(thirdPayInfoView);

		return thirdPayInfoViewTextLL;
	}

	/**
	 * Third-party pay handler: the same input checks and request as mOrderListener, but without
	 * analytics, and it always stores pay way "3".
	 */
	private View.OnClickListener mThirdPayClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (mBillingArgs.isNeedInput()) {

				String checkCodeStr = mCodeTxt.getText().toString();
				mCodeTxt.setText(checkCodeStr.trim());

				// 验证码不能为空
				if (mCodeTxt != null
						&& mCodeTxt.getText().toString().length() == 0) {
					Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			if (mBillingArgs.getNeedPasswd()) {
				if (mPwdTxt != null && mPwdTxt.isShown()
						&& mPwdTxt.getText().toString().length() == 0) {
					Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

			String dyMark = mInfo.getDyAnswer();
			if (dyMark == null) {
				dyMark = "";
			}
	         if (((Activity)mContext).isFinishing()){
		         LogUtil.e(TAG, "Activity is finished!");
		         return;
	         }

			Global.setpayway("3");
			mPurchaseUI.showProgressDialog(mContext);
			Bundle bundle = new Bundle();
			bundle.putString("dyMark", dyMark);
			bundle.putString("CheckAnswer", getCheckAnswer());
			bundle.putString("CheckId", mBillingArgs.getCheckId());
			bundle.putString("Password", getPassword());
			bundle.putString("SessionId", mBillingArgs.getSessionId());
			bundle.putInt("OrderCount", mBillingArgs.getOrderCount());
			bundle.putBoolean("multiSubs", mBillingArgs.multiSubs());
			bundle.putBoolean("NeedPasswd", mBillingArgs.getNeedPasswd());
			bundle.putBoolean("NeedInput", mBillingArgs.isNeedInput());
			String randPwd = getRandomPwd();
			bundle.putString("RandomPwd", randPwd);

			Message msg = mReqHandler.obtainMessage();
			msg.what = 2;
			msg.obj = mListener;
			msg.arg1 = 1;
			msg.setData(bundle);
			msg.sendToTarget();
		}

	};

	/**
	 * Only delegates to Dialog.dismiss; the back button, the phone change link and the agreement
	 * link all close the dialog through it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called when the disclaimer dialog opened from the agreement link closes, so that dialog can
	 * show the purchase dialog again; dismissals of other dialogs are ignored.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog instanceof DisclaimerDialog){
			((DisclaimerDialog)dialog).showPurchaseDialog();
		}
	}

}
