/*
 * Shows a text banner across the top of the screen in its own window, added through WindowManager,
 * and removes it after a delay. makeText builds an instance with a 3000 ms duration, and
 * useToastStyle can swap the window animation. show inflates the view once, adds it and posts
 * hideTask to a Handler; hide removes the window and cancels any pending removal.
 */
package com.quavatro.core.nav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DeviceSdkUtil;

/**
 * <p>
 * 顶部 通知 toast
 */
public final class ToastOverlay {

	// 主要成员
	private Context context;
	private WindowManager windowManager;
	private LayoutParams layoutParams;
	private View view;
	private Handler handler;

	// 属性
	private String text = "";
	private int duration = 0;
	private int animStyle = android.R.style.Animation_Toast;

	private ToastOverlay(Context context) {
		// Only the application context is kept when there is one, so the overlay holds no
		// reference to a passed-in activity.
		Context ctx = context.getApplicationContext();
		this.context = ctx != null ? ctx : context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new LayoutParams();
		// Not touchable and not focusable, so touches and keys go to the windows underneath; the
		// screen stays on while the banner shows.
		layoutParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.alpha = 1;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = LayoutParams.TYPE_TOAST;
		layoutParams.packageName = this.context.getPackageName();
		layoutParams.windowAnimations = animStyle;

		try {
			// A positive device check moves the window down 50 px; if the check throws, the banner
			// stays at the top edge.
			if (AppHelper.isMeizuMx() && DeviceSdkUtil.hasStatusBarOffset()) {
				layoutParams.y = 50;
			} else {
				layoutParams.y = 0;
			}
		} catch (Exception e) {
			layoutParams.y = 0;
		}
	}

	/**
	 * Shows the view and hides it again after the duration.
	 */
	public final void show() {
		// Removes a copy still showing, since adding a view already attached to the WindowManager
		// throws.
		hide();

		if (view == null) {
			// Inflated once per instance, so the text shown is the value at the first show.
			view = LayoutInflater.from(context).inflate(R.layout.toast, null);// 定制化可以在此继续
			TextView textView = (TextView) view.findViewById(R.id.toast_text);
			textView.setText(text);
			textView.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP);
			textView.setFocusable(false);
			textView.setClickable(false);
			textView.setFocusableInTouchMode(false);
			textView.setTextColor(Color.WHITE);
		}

		layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP,
				ViewCompat.getLayoutDirection(view));

		hide();

		windowManager.addView(view, layoutParams);

		// Created lazily on the calling thread, so show must run on a thread with a Looper,
		// normally the main thread.
		if (handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(hideTask, duration);

	}

	/**
	 * Removes the view from the window.
	 */
	public final void hide() {
		// A view added through WindowManager has a parent until removed, so this does nothing when
		// no banner shows; handler is set here because show creates it right after adding the
		// view.
		if (view != null && view.getParent() != null) {
			windowManager.removeView(view);
			handler.removeCallbacks(hideTask);
		}
	}

	/**
	 * Make a standard toast.
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static ToastOverlay makeText(Context context, String text) {
		ToastOverlay ret = new ToastOverlay(context);
		ret.duration = 3000;
		ret.text = text;
		return ret;
	}

	public final ToastOverlay useToastStyle() {
		this.animStyle = R.style.toast;
		// Affects only windows added later; a banner already showing keeps the params it was added
		// with.
		layoutParams.windowAnimations = animStyle;
		return this;
	}

	private final Runnable hideTask = new Runnable() {
		@Override
		public final void run() {
			hide();
		}
	};

}
