package com.quavatro.ui.dialog.pickimage;

import android.app.Dialog;

import com.quavatro.core.nav.BaseActivity;

import java.util.Stack;

/**
 * 
 * 这个类，仅仅是为了管理图片选取页面跳转关系建立的，不具有普适性。<br/>
 * 
 */
public final class DialogStackHolder {

	/**
	 * 图片选取对话框的activity
	 */
	public static BaseActivity activity;

	/**
	 * 图片选取对话框堆栈
	 */
	public static Stack<Dialog> dialogStack;
	
}
