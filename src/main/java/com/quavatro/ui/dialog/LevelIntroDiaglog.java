/*
 * Dialog whose static showing and showingClass flags, shared by every instance, stop a second
 * dialog of the same class from showing while one is up. Any click dismisses it, dismiss releases
 * the intro view's web view, and the back key is offered to that view first.
 */
package com.quavatro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.ui.view.LevelIntroView;

public class LevelIntroDiaglog extends Dialog implements View.OnClickListener{
	private LevelIntroView introView;
	static boolean showing;
	static Class showingClass;
	

	@Override
	public void onClick(View v) {
		dismiss();
	}
	@Override
	public void show() {
		// If super.show throws, the exception is printed and the flags stay unchanged.
		if(!showing || getClass() != showingClass) {
			try {
				super.show();
				showingClass = getClass();
				showing = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		if (introView!=null) {
			introView.destroyWebView();
		}
		showing = false;
		showingClass = getClass();
	}
	
	@Override
	public void onBackPressed() {
		if (introView == null || !introView.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void hide() {
		super.hide();
		showing = false;
		showingClass = getClass();
		
	}

	protected LevelIntroDiaglog(Context context) {
		super(context);
	}
	
}
