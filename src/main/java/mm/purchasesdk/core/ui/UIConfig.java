/*
 * Holds the payment dialog's sizes, text strings and asset image paths as static fields, and loads
 * asset images through a bitmap cache keyed by path. getBitmapFromAssert decodes an asset on its
 * first request. If initScaleBmp has listed the path, it passes the image through autoScale or
 * autoExtraScale, then stores the result so later calls get the same Bitmap object. getBitmap only
 * reads that cache. Scaling multiplies by the shared mRatio and is skipped when Global.mDensityDpi
 * is exactly 1, so initScaleBmp and mRatio must be set before the first load, because a cached
 * bitmap is never rescaled.
 */
package mm.purchasesdk.core.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

/**
 * 集中管理UI样式参数
 * 
 */
public class UIConfig {

	public static final int BOTTOM_ITEMS_VERTICAL = 1;
	public static final int MID_ITEMS_VERTICAL = 2;
	public static final int TOP_ITEMS_VERTICAL = 1;
	public static final int ALIGN_LEFT = 10;
	public static final int ALIGN_RIGHT = 10;
	public static final int SMALLTITLE_PRODUCT_INTERVAL = 10;
	public static final int DIALOG_MOVE_HEIGHT = 70;
	public static final int SCREEN_HEIGHT_H = 480;
	public static final int SCREEN_HEIGHT_V = 800;
	public static final String VERTICAL_SPLASH = "mmiap/image/vertical/splash_v.jpg";
	public static final String HORIZONTA_SPLASH = "mmiap/image/vertical/splash_h.jpg";
	public static final String VERTICAL_SMALL_TITLE_BG = "mmiap/image/vertical/title2_bg.png";
	public static final String VERTICAL_MAINTITLE_LOGO = "mmiap/image/vertical/logo1.png";
	public static final String VERTICAL_LINE = "mmiap/image/vertical/line.png";
	public static final int LeftMargin = 5;
	public static final int RightMargin = 5;
	public static final int COLOR_BLACK = Color.BLACK;
	public static final int VERTICAL_RESULT_GREEN = -11037110;
	public static final int VERTICAL_RESULT_RED = -4703429;
	public static final String VERTICAL_VIEW_BUTTON_BG = "mmiap/image/vertical/button1_Confirm.9.png";
	public static final String VERTICAL_VIEW_BUTTON_BG_DISABLE = "mmiap/image/vertical/button1_disable.9.png";
	public static final String VERTICAL_PRODUCT_INFO_BG = "mmiap/image/vertical/infobg.9.png";
	public static final String VERTICAL_VIEW_BUTTON_BG_PRESS = "mmiap/image/vertical/button1_Confirm_Press.9.png";
	public static final String VERTICAL_INPUT_EDIT_BG = "mmiap/image/vertical/editbg_a.9.png";
	public static final String VERTICAL_INPUT_EDIT_BG_PRESS = "mmiap/image/vertical/editbg.9.png";

	public static final int KEYBOARD_HEIGHT_H = 19000; // 横屏键盘高度比例
	public static final int KEYBOARD_HEIGHT_V = 34000; // 竖屏键盘高度比例
	public static final int RESULT_INFO_HEIGHT_H = 15000;// 横屏结果页高度比例
	public static final int RESULT_INFO_HEIGHT_V = 28000;
	/**
	 * Mutable and never assigned in this class, so it stays 0 until other code sets it.
	 */
	public static int mKeyBoardHeight;
	public static final int SMALL_TITLE_HEIGHT = 60;
	public static final String CERT_TITLE_MESSAGE = "请输入您的手机号,短信验证码,用以取得设备授权";
	public static final String TOAST_PWD_MESSAGE = "请输入支付密码";
	public static final String TOAST_SMS_MESSAGE = "请输入验证码";
	public static final String TOAST_FINGER_MESSAGE = "指纹正在获取中,请稍后再试";
	public static final String TOAST_UPPAY_TN_FAILED_MESSAGE = "连接超时,请稍后再试";
	public static final String ORDER_CHECKCODE_ANSWER_MSG = "验证码答案";
	public static final String ORDER_PWD_MSG = "请输入支付密码";
	public static final String ORDER_REFRESH_MSG = "<u>看不清</u>"; // 刷新验证码
	public static final String ORDER_CONFIM_BUTTON_CONTINUE = "继续使用"; // 确认按钮文本
	public static final String ORDER_CONFIM_BUTTON = "确 认"; // 确认按钮文本
	public static final String ORDER_PWD_NAME = "支付密码:";
	public static final String ORDER_CONFIRM_TITLE = "支付中心";
	public static final String ORDER_CONFIM_AGREETEXT = "已阅读并同意";
	public static final String ORDER_CONFIM_LINKTEXT = "用户协议";
	public static final String ORDER_CHECKCODE_ANSWER = "请输入答案:";
	public static final String ORDER_PHONE_NUMBER = "手机号码:";
	public static final String ORDER_CHECKCODE_ANSWER_BMP = "验证码:";
	public static final String ORDER_GETSMS_ANSWER_BMP = "手机验证码:";
	public static final String ORDER_GETSMSCODE_MSG = "<u>获取验证码</u>"; // 获取验证码
	public static final String ORDER_RESULT_MESSAGE = "欢迎您使用中国移动手机话费支付功能，您可登陆a.10086.cn或拨打10086查询购买记录.";
	public static final String APP_INFO_MESSAGE = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
	public static final String APP_INFO_ALREADYPURCHASE = "该手机号已购买过此商品,可以继续使用,如果这不是你的手机号,请更改.";
	public static final String RESULT_FIALED_MESSAGE = "支 付 失 败";
	public static final String RESULT_RETRY_BUTTON = "重 新 购 买";
	public static final String RESULT_SUCCESS_MESSAGE = "支 付 成 功";
	public static final String RESULT_SUCCESS_MESSAGE_ALREADY = "你已经购买了此商品，请继续使用";
	public static final String RESULT_QUIT_BUTTON = "确 定";
	public static final String REFRESH_FAILED = "刷新失败，请重试";
	public static final String LOGO_BOTTOM_MESSAGE = "版权所有 中国移动";
	public static final String VESION_BOTTOM_MESSAGE = " MM-IAP v2.5.0";
	public static final String PHONE = "手 机 号 码 :";
	public static final String DEVICE = "设 备 名 称 :";
	public static final String CHECKCODE = "手机授权码:";
	public static final String FIRST_PHONE_BUTTON = "<u>获取</u>";
	public static final String NOFIRST_PHONE_BUTTON = "<u>更改</u>";
	public static final String FIRST_PHONE_NUM = "请输入手机号码:";
	public static final String FIRST_PHONE_NUM_HIT = "请输入手机号码";
	public static final String NOFIRST_GETSMSCODE_MSG = "获取验证码";
	public static final String FIRST_PHONE_SMS = "请输入验证码:";
	public static final String FIRST_PHONE_SMS_HIT = "请输入验证码";
	/**
	 * Unlike the final margins above, these three margins can be changed at run time, and every
	 * reader sees the change.
	 */
	public static int TopMargin = 10;
	public static int mBottoMargin = 5;
	public static int mTopMargin = 5;
	public static final String TEST_HEAD = "(自测试)";
	public static final String TEST_VALUE = "100000000000";
	public static final int AUTHCODE_WIDTH = 60;
	public static final int AUTHCODE_HEIGHT = 40;
	public static final int PASSWORD_INPUT_EDIT_HEIGHT = 16;

	/** 获取验证码的按钮 */
	public static final String VERTICAL_ORANGE_BUTTON_BG = "mmiap/image/vertical/get_verificationcode.9.png";

	/** 获取验证码的按钮（按下时） */
	public static final String VERTICAL_ORANGE_BUTTON_PRESS_BG = "mmiap/image/vertical/get_verificationcode_press.9.png";

	/** 结果页成功图标 */
	public static final String VERTICAL_RESULT_SUCCESS = "mmiap/image/vertical/icon_success.gif";

	/** 结果页失败图标 */
	public static final String VERTICAL_RESULT_FAIL = "mmiap/image/vertical/icon_false.gif";

	/** 结果页警告图标 */
	public static final String VERTICAL_RESULT_WARM = "mmiap/image/vertical/icon_info.gif";

	/** 顶部返回按钮 */
	public static final String VERTICAL_TOP_TITLE_BACK_BUTTON = "mmiap/image/vertical/top_button_back.png";
	/** 返回按钮（按压） */
	public static final String VERTICAL_SMALL_TITLE_BACK_BUTTON_PRESS = "mmiap/image/vertical/button_back_Press.png";

	/** 支付宝logo */
	public static final String VERTICAL_ZHIFUBAO_ICON = "mmiap/image/vertical/icon_chifubao.png";

	/** 黑色橙色logo */
	public static final String VERTICAL_LOG2 = "mmiap/image/vertical/logo2.png";

	/** 键盘背景 */
	public static final String VERTICAL_KEYBOARD_BG = "mmiap/image/vertical/keyboard_bg.png";

	/** 键盘数字键背景 */
	public static final String VERTICAL_KEYBOARD_BUTTON_NUMBER = "mmiap/image/vertical/keyboard_button.png";

	/** 键盘数字键背景（按压） */
	public static final String VERTICAL_KEYBOARD_BUTTON_NUMBER_PRESS = "mmiap/image/vertical/keyboard_button_press.png";

	/** 键盘删除键背景 */
	public static final String VERTICAL_KEYBOARD_BUTTON_DELETE = "mmiap/image/vertical/keyboard_button_delete.png";

	/** 键盘删除键背景（按压） */
	public static final String VERTICAL_KEYBOARD_BUTTON_DELETE_PRESS = "mmiap/image/vertical/keyboard_button_delete_press.png";

	/** 键盘隐藏键背景 */
	public static final String VERTICAL_KEYBOARD_BUTTON_HIDE = "mmiap/image/vertical/keyboard_button_hide.png";

	/** 键盘隐藏键背景（按压） */
	public static final String VERTICAL_KEYBOARD_BUTTON_HIDE_PRESS = "mmiap/image/vertical/keyboard_button_hide_press.png";

	/** 复选框（已选中） */
	public static final String VERTICAL_VIEW_CHECKBOX_BG_CHECKED = "mmiap/image/vertical/checkbox_checked.png";

	/** 复选框（未选中） */
	public static final String VERTICAL_VIEW_CHECKBOX_BG_UNCHECK = "mmiap/image/vertical/checkbox_uncheck.png";

	/** 验证码背景 */
	public static final String VERTICAL_INPUT_AUTHCODE = "mmiap/image/vertical/yanzhengma_bg.png";

	/** 商品信息分隔线 */
	public static final String VERTICAL_PRODUCT_INFO_LINE = "mmiap/image/vertical/infoline.png";

	/** 确认支付 */
	public static final String VERTICAL_SMALL_TITLE_FINISH_BUTTON = "mmiap/image/vertical/button_finishbilling.png";

	public static int mSmallTopPadding = 10;
	public static int mSmallBottomPadding = 10;
	public static int mTitleFont = 20;
	public static int mTitleHeight = 80;
	public static int mSubTitleHeight = 55;
	public static int mDialogWidth = 480;
	public static int mDialogHeight = 800;
	public static int mDeltaWidth = 0;
	public static int mDeltaHeight = 0;
	public static int mResultInfoLayoutHeight = 280; // 结果界面条目的高度
	public static int mButtonFontSize = 20;
	public static int mTextFont = 15; // 一般字号
	public static float mCodeTextWidth = 80;
	public static float mOkButtonHeight = 40;
	public static float mMonthlyTextFont = 14;
	public static float mBottomTextFont = 16;
	public static float mProductInfoFont = 18;
	public static float CERT_TITLE_FONT = 16;
	public static final float CERT_BUTTON_FONT = 20;
	public static float mSmallTitleFont = 20;
	public static int BUTTON_AUTHCODE_INTERVAL = 20;
	/**
	 * A boxed Boolean: assigning null here would make any code that unboxes it throw
	 * NullPointerException.
	 */
	public static Boolean isLandscape = false;
	public static final int PRODUCT_INFO_ITEM_RIGHT_WIDTH = 80;
	public static float mResultZoomRatio = 1;
	/**
	 * The factor that autoScale and autoExtraScale multiply by. Changing it affects only bitmaps
	 * decoded afterwards, because images already in mBitmaps are returned as they are.
	 */
	public static float mRatio = 1;
	public static float mTitleIMGRatio = 1;
	public static float mZoomRatio = 1;
	public static final int PRODUCT_INFO_PADDING_LEFT = 10;
	public static final int PRODUCT_INFO_PADDING_TOP = 10;
	public static final int PRODUCT_INFO_PADDING_BOTTOM = 10;
	public static final int PRODUCT_INPUT_INTERVAL = 6;

	public static final String UPPAY = "银联手机支付";
	public static final String UPPAY_INFO = "银联支持150多家银行及金融机构";
	public static final String ZHIFUBAO = "支付宝页面支付";
	public static final String ZHIFUBAO_INFO = "支持银行卡支付，无需登录";
	public static final String ZHIFUBAO_XUANZE = "您还可以选择：";

	/**
	 * Cache of decoded (and possibly scaled) bitmaps, keyed by asset path. Entries are added but
	 * never removed in this class, so each path is decoded at most once while its entry stays.
	 */
	private static HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	/**
	 * Paths that get the plain mRatio scaling; filled by initScaleBmp and empty until then.
	 */
	private static ArrayList<String> mScaleBmpPath = new ArrayList<String>();

	/**
	 * Paths that get the larger autoExtraScale factors instead; also filled by initScaleBmp.
	 */
	private static ArrayList<String> mExtraScaleBmpPath = new ArrayList<String>();

	/**
	 * Same as getBitmapFromAssert, so it decodes from assets on a cache miss.
	 */
	public static Bitmap readImageFile(Context context, String pathName) {
		return getBitmapFromAssert(context, pathName);
	}

	/**
	 * Cache-only lookup: unlike readImageFile, this never opens an asset.
	 */
	public static Bitmap readImageStream(String pathName) {
		return getBitmap(pathName);
	}

	public static Bitmap getBitmapFromAssert(Context context, String pathName) {

		// Recreates the map if it has been set to null, so the get below cannot throw.
		if (mBitmaps == null) {
			mBitmaps = new HashMap<String, Bitmap>();
		}
		Bitmap b = mBitmaps.get(pathName);

		if (b == null) {

			AssetManager mm = context.getAssets();
			InputStream is = null;
			try {
				is = mm.open(pathName);
				b = BitmapFactory.decodeStream(is);
				// needScale is checked first, so a path listed in both scale lists would get only
				// the plain scaling.
				if (needScale(pathName)) {

					Bitmap b2 = autoScale(b);
					// The scaling helpers may hand back the same object when nothing changes
					// (density exactly 1, or createBitmap returning its source). Recycling in that
					// case would cache a dead bitmap, so the original is freed only when a new one
					// was made.
					if (b2 != b) {
						b.recycle();
					}
					// Add Bitmap to HashMap
					mBitmaps.put(pathName, b2);
					b = b2;
				} else if (needExtraScale(pathName)) {

					Bitmap b2 = autoExtraScale(b);
					if (b2 != b) {
						b.recycle();
					}
					mBitmaps.put(pathName, b2);
					b = b2;
				} else {
					mBitmaps.put(pathName, b);
				}

			} catch (IOException e) {
				LogUtil.e("ReadImageFile", "read image fail.......");
				e.printStackTrace();
				b = null;
			} finally {
				// Closed in finally so the stream is released whether decoding succeeded or threw.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return b;
		} else {
			return b;
		}

	}

	public static Bitmap getBitmap(String pathName) {

		Bitmap b = mBitmaps.get(pathName);
		if (b == null) {
			// 仅从缓存中取图，缓存中没有时不会再加载
			Bitmap source;
			// On a miss, source is null in both branches (b is already null), so the method
			// returns null and stores nothing. The scaling branches run only for a non-null
			// source.
			if (pathName.equals(VERTICAL_LOG2)) {
				source = null;
			} else {
				source = b;
			}
			if (source == null) {
				b = null;
			} else if (needScale(pathName)) {

				b = autoScale(source);
				if (b != source) {
					source.recycle();
				}
				// Add Bitmap to HashMap
				mBitmaps.put(pathName, b);
			} else {
				// Add Bitmap to HashMap
				mBitmaps.put(pathName, source);
				b = source;
			}

			return b;
		} else {
			return b;
		}

	}

	public static void releaseBitmaps() {
	}

	/** 将dip值转换为px值 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
		// density 1.5 gives 15.5, which becomes 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 将px值转换为dip或dp值，保证尺寸大小不变 */

	public static int px2dip(Context context, float pxValue) {
		// Same rounding in reverse: 25px at density 1.5 gives 16.67 + 0.5 = 17.17, which becomes
		// 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 初始化需要缩放及需要额外缩放的图片列表
	 */
	public static void initScaleBmp() {
		// Clearing before re-adding keeps repeated calls from adding duplicate entries.
		if (mScaleBmpPath.size() != 0) {
			mScaleBmpPath.clear();
		}
		mScaleBmpPath.add(VERTICAL_MAINTITLE_LOGO);
		mScaleBmpPath.add(VERTICAL_SMALL_TITLE_BG);
		mScaleBmpPath.add(VERTICAL_RESULT_SUCCESS);
		mScaleBmpPath.add(VERTICAL_RESULT_FAIL);
		mScaleBmpPath.add(VERTICAL_RESULT_WARM);
		mScaleBmpPath.add(VERTICAL_PRODUCT_INFO_LINE);
		mScaleBmpPath.add(VERTICAL_LOG2);
		mScaleBmpPath.add(VERTICAL_ZHIFUBAO_ICON);
		mScaleBmpPath.add(VERTICAL_SMALL_TITLE_BACK_BUTTON_PRESS);
		mScaleBmpPath.add(VERTICAL_SMALL_TITLE_FINISH_BUTTON);
		mScaleBmpPath.add(VERTICAL_TOP_TITLE_BACK_BUTTON);

		// The checkbox images go only in this list, so getBitmapFromAssert scales them with
		// autoExtraScale.
		if (mExtraScaleBmpPath.size() != 0) {
			mExtraScaleBmpPath.clear();
		}
		mExtraScaleBmpPath.add(VERTICAL_VIEW_CHECKBOX_BG_CHECKED);
		mExtraScaleBmpPath.add(VERTICAL_VIEW_CHECKBOX_BG_UNCHECK);

	}

	/**
	 * 是否需要缩放
	 * 
	 * @param pathName
	 *            图片路径
	 * @return 需要缩放：true， 不需要缩放：false
	 */
	private static boolean needScale(String pathName) {
		// A linear search of a short list by string equality, so the path must match the constant
		// exactly.
		if (mScaleBmpPath.contains(pathName)) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否需要额外的缩放
	 * 
	 * @param pathName
	 *            图片路径
	 * @return 需要额外缩放：true， 不需要额外缩放：false
	 */
	private static boolean needExtraScale(String pathName) {
		if (mExtraScaleBmpPath.contains(pathName)) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据屏幕分辨率缩放相应图片
	 */
	public static Bitmap autoScale(Bitmap bmp) {
		// Both branches apply the same mRatio. When Global.mDensityDpi is exactly 1.0, the input
		// bitmap is returned untouched.
		if (Global.mDensityDpi > 1.0f) {
			bmp = scalePicture(mRatio, mRatio, bmp);
		} else if (Global.mDensityDpi < 1.0f) {
			bmp = scalePicture(mRatio, mRatio, bmp);
		}
		return bmp;
	}

	/**
	 * 根据屏幕分辨率作额外的缩放
	 */
	public static Bitmap autoExtraScale(Bitmap bmp) {
		if (Global.mDensityDpi > 1.0f) {
			// Denser screens get 2.5 times mRatio and less dense ones 1.5 times. For example, with
			// mRatio 1 and density 2, a 20-pixel checkbox becomes 50 pixels.
			bmp = scalePicture(mRatio * 2.5f, mRatio * 2.5f, bmp);
		} else if (Global.mDensityDpi < 1.0f) {
			bmp = scalePicture(mRatio * 1.5f, mRatio * 1.5f, bmp);
		}
		return bmp;
	}

	/**
	 * scale image
	 */
	public static Bitmap scalePicture(float x, float y, Bitmap bmp) {
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		int bmpHeight = bmp.getHeight();
		int bmpWidth = bmp.getWidth();
		// When both sides exceed 1 pixel, both are scaled. A side of 1 pixel or less is kept at
		// its size, so a 1-pixel-high line only stretches horizontally. If both sides are 1 or
		// less, the height branch runs.
		if (bmpHeight > 1 && bmpWidth > 1) {
			// 缩放图片的尺寸
			float scaleWidth = x;
			float scaleHeight = y;
			matrix.postScale(scaleWidth, scaleHeight);
			// 产生缩放后的Bitmap对象
			Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
					bmpHeight, matrix, true);

			bmp = resizeBitmap;
		} else if (bmpHeight <= 1) {
			// 缩放图片的尺寸
			matrix.postScale(x, 1);
			// 产生缩放后的Bitmap对象
			Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
					bmpHeight, matrix, true);

			bmp = resizeBitmap;
		} else if (bmpWidth <= 1) {
			// 缩放图片的尺寸
			matrix.postScale(1, y);
			// 产生缩放后的Bitmap对象
			Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
					bmpHeight, matrix, true);

			bmp = resizeBitmap;
		}
		return bmp;
	}

	/**
	 * Unlike dip2px, this returns an unrounded float, and applyDimension also applies the user's
	 * font scale from the display metrics.
	 */
	public static float sp2px(Context context, float spValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
				context.getResources().getDisplayMetrics());
	}

	public static int getAlignLeft() {
		// Screens denser than 1 get ALIGN_LEFT (10); all others get LeftMargin (5).
		return (Global.mDensityDpi > 1) ? ALIGN_LEFT : LeftMargin;
	}

}
