/*
 * Hosts the login flow as a stack of views inside one container, starting with LoginView, and
 * forwards its lifecycle calls to the Facebook UiLifecycleHelper and app-event logger. A static
 * instance lets other code reach the live activity; it is set on create and resume and cleared on
 * destroy only if it still points here. Finishing this activity also finishes LoginBgActivity, and
 * the swipe layout reports its scrolling to that background activity.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.LoginView;

public class LoginActivity extends DMSwipeBackActivity {
	
	/**
	 * Created in onCreate around the container view; every navigate call pushes views into it.
	 */
	private ViewStackManager navigator;
	public static LoginActivity instance;
	private UiLifecycleHelper uiHelper;
	
	@Override
	public final ViewStackManager getNavigator()
	{
		return navigator;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//FB登录
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		instance = this;
		setContentView(R.layout.container);
		
		ViewGroup container = (ViewGroup) findViewById(R.id.container);		
		navigator = new ViewStackManager(this);
		navigator.setContainer(container);
		
		Bundle b = getIntent().getExtras();
		DLOG.debug();
				
		// A missing "viewparam" extra falls back to an empty ViewParam; shift always comes from
		// "need_show_softinput", defaulting to false.
		ViewParam vp = (ViewParam) getIntent().getExtras().getSerializable("viewparam");
		if(vp==null) vp = new ViewParam();
		vp.shift = getIntent().getBooleanExtra("need_show_softinput", false);
		super.navigate(LoginView.class, vp);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//FB登录
		uiHelper.onResume();
		AppEventsLogger.activateApp(this);
		
		// Reassigned on resume so the field points at whichever LoginActivity is in front.
		instance = this;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//FB登录
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//FB登录
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//FB登录
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override 
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

	    // The content pane is made transparent so the LoginBgActivity window shows through behind
	    // the login views.
	    swipeLayout.getContentPane().setBackgroundColor(Color.TRANSPARENT);
	    swipeLayout.setScrollListener(LoginBgActivity.instance);
	}  
	
	public static LoginActivity getInstance() {
		return instance;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//FB登录
		uiHelper.onDestroy();
		// Cleared only when no newer LoginActivity has taken over the field.
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public void finish() {
		// The background activity is closed together with this one.
		if (LoginBgActivity.instance != null) {
			LoginBgActivity.instance.finish();
		}
		super.finish();
		
		DLOG.debug();
	}
	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden before leaving a view, as in navigate.
		CommonUtil.hideKeyboard(this);
		super.onBackPressed();
	}
	
	@Override
	public final void navigate(Class<?> viewClass, ViewParam viewParam) {
		CommonUtil.hideKeyboard(this);
		super.navigate(viewClass, viewParam);
	}
	
}
