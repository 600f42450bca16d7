package com.quavatro.core.logic.payment.alipay;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 支付宝支付的公共监听
 */
public final class AlipayHelper {

	/**
	 * 取消检测安全支付服务的对话框时按返回键处理
	 */
	public static final class CancelListener implements DialogInterface.OnCancelListener {
		private Activity activity;

		public CancelListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
