package com.quavatro.ui.callback;

import android.app.Dialog;

/**
 * <p>
 * Description:弹出对话框选择结果监听器
 * </p>
 */
public interface DialogResultListener {

	/**
	 * 结果
	 * @param dialog 本对话框
	 * @param result 选择的结果
	 */
	public void onDialogResult(Dialog dialog,String... result);
}
