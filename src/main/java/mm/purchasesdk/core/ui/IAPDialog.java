package mm.purchasesdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;

/**
 * Base of the purchase dialogs: the request data, the shared backgrounds, and the title, button
 * and bottom rows every dialog uses.
 */
public class IAPDialog extends Dialog {

	/**
	 * Corner radius of the dialog backgrounds, px.
	 */
	protected static final float RoundedCorner = 10f;

	protected MessengerInfo mInfo;

	protected Drawable mMainTitleBG;
	protected Bitmap mTopBackBtnBG;
	protected Bitmap mFinishBtnBG;
	protected Drawable mBtnBG;
	protected Drawable mBtnPressBG;
	protected Drawable mBtnDisableBG;
	protected Drawable mBtnStateDrawable;
	protected Drawable mCheckboxCheckedBG;
	protected Drawable mCheckboxUncheckBG;

	private Context mDialogContext;

	public IAPDialog(Context context, int theme, MessengerInfo info) {
		super(context, theme);
		mDialogContext = context;
		mInfo = info;
		initBaseDrawable();
	}

	/**
	 * Images that are missing from the assets leave their background null.
	 */
	private void initBaseDrawable() {
		mMainTitleBG = DrawableUtil.getTitleBackground();
		mTopBackBtnBG = UIConfig.readImageFile(mDialogContext, UIConfig.VERTICAL_TOP_TITLE_BACK_BUTTON);
		mFinishBtnBG = UIConfig.readImageFile(mDialogContext, UIConfig.VERTICAL_SMALL_TITLE_FINISH_BUTTON);
		mBtnBG = getImageDrawable(UIConfig.VERTICAL_VIEW_BUTTON_BG);
		mBtnPressBG = getImageDrawable(UIConfig.VERTICAL_VIEW_BUTTON_BG_PRESS);
		mBtnDisableBG = getImageDrawable(UIConfig.VERTICAL_VIEW_BUTTON_BG_DISABLE);
		StateListDrawable state = new StateListDrawable();
		if (mBtnPressBG != null) {
			state.addState(new int[] { android.R.attr.state_pressed }, mBtnPressBG);
		}
		if (mBtnBG != null) {
			state.addState(new int[] {}, mBtnBG);
		}
		mBtnStateDrawable = state;
		mCheckboxCheckedBG = getImageDrawable(UIConfig.VERTICAL_VIEW_CHECKBOX_BG_CHECKED);
		mCheckboxUncheckBG = getImageDrawable(UIConfig.VERTICAL_VIEW_CHECKBOX_BG_UNCHECK);
	}

	/**
	 * A nine-patch drawable when the image carries nine-patch marks, else a plain one; null when
	 * the image is missing.
	 */
	private Drawable getImageDrawable(String path) {
		Bitmap bitmap = UIConfig.readImageFile(mDialogContext, path);
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(bitmap);
	}

	/**
	 * A filled shape with the given corner radii (top-left, top-right, bottom-right, bottom-left).
	 */
	public Drawable getRoundDrawable(float topLeft, float topRight, float bottomRight,
			float bottomLeft, int color) {
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setColor(color);
		bg.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight,
				bottomRight, bottomLeft, bottomLeft });
		return bg;
	}

	/**
	 * Reads the screen again and makes the window the dialog size, centred.
	 */
	public void setDialogSize() {
		Global.initDialogParams(mDialogContext);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = UIConfig.mDialogWidth;
		lp.height = UIConfig.mDialogHeight;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	/**
	 * Called by the dialog's root layout when its size changed, and before a dialog is shown
	 * again: the window follows the screen.
	 */
	public void onLayoutCallBack() {
		setDialogSize();
	}

	/**
	 * The top bar with the logo in the middle.
	 */
	public View createMainTitleLayout(Context context) {
		return createMainTitleLayout(context, null, null);
	}

	/**
	 * The top bar with the logo in the middle and, when a listener is given, a back button on the
	 * left.
	 */
	public View createMainTitleLayout(Context context, ImageView backBtn,
			View.OnClickListener listener) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, UIConfig.mSmallTopPadding, 0, UIConfig.mSmallBottomPadding);
		layout.setBackgroundDrawable(mMainTitleBG);

		if (listener != null) {
			layout.addView(createBackButton(context, mTopBackBtnBG, listener),
					getBackButtonParams());
		}

		RelativeLayout.LayoutParams logoLP;
		if (Global.mDensityDpi < 1) {
			logoLP = new RelativeLayout.LayoutParams(110, 40);
		} else {
			logoLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		logoLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView logo = new ImageView(context);
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logo.setImageBitmap(UIConfig.readImageFile(context, UIConfig.VERTICAL_MAINTITLE_LOGO));
		layout.addView(logo, logoLP);
		return layout;
	}

	/**
	 * The second bar: a back button on the left and the title "支付中心" in the middle.
	 */
	public View createSmallTitleLayout(Context context, ImageView backBtn,
			View.OnClickListener listener) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, UIConfig.mSmallTopPadding, 0, UIConfig.mSmallBottomPadding);
		layout.setBackgroundDrawable(DrawableUtil.getSubTitleBackground());

		layout.addView(createBackButton(context, mTopBackBtnBG, listener), getBackButtonParams());

		TextView title = new TextView(context);
		title.setText(UIConfig.ORDER_CONFIRM_TITLE);
		title.setTextColor(Color.BLACK);
		title.setTextSize(UIConfig.mSmallTitleFont);
		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(title, titleLP);
		return layout;
	}

	private ImageView createBackButton(Context context, Bitmap image,
			View.OnClickListener listener) {
		ImageView back = new ImageView(context);
		back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		back.setBackgroundColor(Color.TRANSPARENT);
		back.setImageBitmap(image);
		back.setPadding(5, 0, 0, 0);
		back.setOnClickListener(listener);
		return back;
	}

	private RelativeLayout.LayoutParams getBackButtonParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return lp;
	}

	/**
	 * The full-width button row. The button gets the text, the listener and the state background;
	 * its height steps with density like the other dialog buttons.
	 */
	public View getButtonLayout(Button btn, View.OnClickListener cl, String text) {
		Context ctx = mDialogContext;
		LinearLayout layout = new LinearLayout(ctx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.topMargin = UIConfig.BUTTON_AUTHCODE_INTERVAL;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);

		btn.setGravity(Gravity.CENTER);
		btn.setPadding(0, 8, 0, 12);
		btn.setText(text);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UIConfig.mButtonFontSize);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundDrawable(mBtnStateDrawable);
		btn.setOnClickListener(cl);
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!v.isEnabled()) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(mBtnPressBG);
				} else {
					v.setBackgroundDrawable(mBtnStateDrawable);
				}
				return false;
			}
		});

		LinearLayout.LayoutParams btnLP;
		if (Global.mDensityDpi < 1) {
			btnLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40);
		} else if (Global.mDensityDpi == 1) {
			btnLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else if (Global.mDensityDpi < 2) {
			btnLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 80);
		} else {
			btnLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 130);
		}
		btnLP.gravity = Gravity.CENTER_HORIZONTAL;
		btn.setLayoutParams(btnLP);
		layout.addView(btn);
		return layout;
	}

	/**
	 * The bottom row: logo, copyright and library version.
	 */
	public View createBottomLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = UIConfig.mTopMargin;
		params.bottomMargin = UIConfig.mBottoMargin;
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, 0, 0, 10);

		Bitmap logoBitmap = UIConfig.readImageFile(context, UIConfig.VERTICAL_LOG2);
		if (logoBitmap != null) {
			ImageView logo = new ImageView(context);
			logo.setImageBitmap(logoBitmap);
			layout.addView(logo);
		}

		TextView copyright = new TextView(context);
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLP.leftMargin = 5;
		textLP.gravity = Gravity.CENTER;
		copyright.setLayoutParams(textLP);
		copyright.setTextColor(Color.BLACK);
		copyright.setTextSize(UIConfig.mBottomTextFont);
		copyright.setText(UIConfig.LOGO_BOTTOM_MESSAGE);
		layout.addView(copyright);

		TextView version = new TextView(context);
		version.setLayoutParams(textLP);
		version.setTextColor(0xFF818181);
		version.setTextSize(UIConfig.mBottomTextFont);
		version.setText(UIConfig.VESION_BOTTOM_MESSAGE);
		layout.addView(version);
		return layout;
	}
}
