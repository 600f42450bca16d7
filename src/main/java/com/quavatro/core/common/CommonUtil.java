/*
 * Static helpers shared by the UI layer. They release runtime resources and save the lyric cache,
 * check for and request a launcher shortcut, and show or hide the soft keyboard or set the
 * window's keyboard adjust mode. They also color part of a TextView, hit-test a touch against a
 * view on screen, and give null-tolerant list and dialog checks. Most helpers catch and print
 * exceptions instead of passing them to the caller.
 */
package com.quavatro.core.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DensityUtil;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.LyricCache;
import com.quavatro.ui.DMLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CommonUtil {
	/**
	 * 释放资源
	 */
	public static void release() {
		// RT destroy
		try {
			// Wrapped on its own so that a throw from RT destroy still lets LyricCache.save run.
			RT.ins().destroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		LyricCache.save();
	}

	/** 是否已有桌面快捷方式 */
	public static boolean hasLauncherShortcut(Context context) {
		// The launcher settings authority is chosen by DeviceSdkUtil.isLauncher2; the query reads
		// that launcher's favorites table.
		final Uri CONTENT_URI = Uri.parse("content://"
				+ (DeviceSdkUtil.isLauncher2() ? "com.android.launcher2.settings" : "com.android.launcher.settings") + "/favorites?"
				+ "notify=true");
		Cursor c = null;
		boolean result = false;
		try {
			// A shortcut counts as present when any favorite's title equals the app name; a null
			// cursor or any exception leaves the result false.
			c = context.getContentResolver().query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
					new String[] { RT.getString(R.string.app_name) }, null);
			if (c != null) {
				if (c.getCount() > 0)
					result = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Closing is guarded separately, so a failure while closing cannot escape the method
			// either.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return result;
	}

	/** 创建快捷方式到launcher上 */
	public static void createLauncherShortcut(Context context) {
		// Sends the launcher's install-shortcut broadcast with the app name, the app icon and an
		// intent that opens DMLauncher in this package.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon_sdj);
		String pkg = context.getPackageName();
		String cls = DMLauncher.class.getName();
		launcherIntent.setClassName(pkg, cls);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcutIntent.putExtra("duplicate", false);
		context.sendBroadcast(shortcutIntent);
	}

	/** 启动一个空线程 */
	public static void startIdleThread() {
		new Thread() {
			@Override
			public final void run() {
			}
		}.start();
	}

	/** 默认透明背景 */
	public static ColorDrawable transparentDrawable = new ColorDrawable(0);

	private static HashMap<String, PackageInfo> packageInfoCache = null;

	/** 隐藏键盘(EditText) */
	public static void hideKeyboard(Context ctx, EditText editText) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses flags 0, unlike the Activity overload, which passes HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/** 隐藏键盘(Activity) */
	public static void hideKeyboard(Activity ctx) {
		try {
			if (ctx != null) {
				// The token comes from whatever view currently has focus; with no focused view or
				// a null activity, nothing happens.
				View view = ctx.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示键盘
	 */
	public static boolean showKeyboard(Context ctx, EditText editText) {
		boolean isShown = false;
		try {
			// The field is made focusable and focused first, because showSoftInput acts on the
			// focused view; the return value is showSoftInput's result, or false if anything
			// throws.
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			isShown = imm.showSoftInput(editText, 0);
		} catch (Exception exception) {
			exception.printStackTrace();
			isShown = false;
		}

		return isShown;
	}

	/**
	 * 判断list是否为空
	 * 
	 * @param list
	 * @return true:空
	 */
	public static boolean isListEmpty(List<?> list) {
		// Null and size 0 both count as empty.
		if (list == null || list.size() <= 0) {
			return true;
		}
		return false;
	}

	/** URL转化URLSpanNoUnderline */
	private static class URLSpanNoUnderline extends URLSpan {

		/**
		 * @Title: updateDrawState
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // 去除下划线
			super.updateDrawState(ds);
		}

		protected URLSpanNoUnderline() {
			super((String) null);
		}
	}

	/**
	 * 整段文字一部分不同颜色处理
	 * @param context
	 * @param tv TextView
	 * @param colorStr 要转的文字
	 * @param start 文字开始位置(0开始)
	 * @param end 文字结束位置
	 * @param color 颜色
	 * @param hasSpann 是否设置文字大小
	 * @param spann 文字大小(dp)
	 */
	public static void setColoredText(Context context, TextView tv, String colorStr, int start, int end, int color,
			boolean hasSpann, int spann) {
		// start and end must lie within colorStr. For example, "Hello world" with start 6 and end
		// 11 styles "world"; the size in dp is converted to pixels by DensityUtil.dpToPx.
		SpannableString spannableString = new SpannableString(colorStr);
		if (hasSpann) {
			spannableString.setSpan(
					new android.text.style.AbsoluteSizeSpan(DensityUtil.dpToPx(context, spann)), 
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// EXCLUSIVE_INCLUSIVE lets text inserted right at end take the same color.
		spannableString.setSpan(new android.text.style.ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		tv.setText(spannableString);
	}

	/**
	 * 设置键盘显示类型
	 * 弹起模式下，布局会被压缩(edittext会被顶到界面上面)
	 * @param isAdjustResize true,是否弹起模式下，layout被压缩(false,布局不压缩)
	 */
	public static void setKeyboardAdjustMode(boolean isAdjustResize, Context context) {
		// 禁止键盘弹出(软键盘弹出，会压缩窗口) 
		if (isAdjustResize) {
			((BaseActivity) context).getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			((BaseActivity) context).getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	/**
	 * 判断是否在控件view中
	 * @param event
	 * @param view
	 * @return 非按下事件时返回true
	 */
	public static boolean isTouchInView(MotionEvent event, View view) {
		// Starts true, so any event other than a down press reports true; a null view or a null
		// event gives false.
		boolean result = true;
		if (view != null && event != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float currentX = event.getRawX();
				float currentY = event.getRawY();
				int[] localtion = new int[2];
				Rect sFrameRect = new Rect();
				view.getLocationOnScreen(localtion);
				view.getDrawingRect(sFrameRect);
				// getDrawingRect gives local coordinates, so the rectangle is moved to the view's
				// screen position before comparing it with raw touch coordinates. For example, a
				// 50x30 view at (100,200) contains a touch at (120,210).
				sFrameRect.offsetTo(localtion[0], localtion[1]);
				result = sFrameRect.contains((int)currentX, (int)currentY);
				DLOG.debug();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 安全dismiss
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		// Dismisses only a dialog that exists and is showing; otherwise nothing happens.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 获取list的size(为空返回0) */
	public static int getListSize (ArrayList<? extends Object> list) {
		// A null list gives 0 instead of throwing.
		return list == null ? 0 : list.size();
	}
	
}
