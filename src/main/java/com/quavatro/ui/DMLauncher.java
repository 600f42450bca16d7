/*
 * A launcher activity that shows a splash screen on the first launch in a process, then opens
 * MainActivity. On that first launch it may load a splash ad image, then sends a delayed message
 * that the static handler uses to start MainActivity and finish the splash. Later launches go
 * straight to MainActivity. Each onCreate also starts or wakes a free-space monitor thread,
 * initializes a push manager and several third-party agents, and registers a listener for message
 * 2076. The static fields firstLaunch, finished and action are shared by the handler, the activity
 * instances and gotoMainActivity.
 */
package com.quavatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.mato.sdk.proxy.Proxy;
import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.logic.relation.VipLogic;
import com.quavatro.core.logic.splash.SplashAdLoader;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.splash.SplashAdModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.activity.MainActivity;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.testin.agent.TestinAgent;

/**
 * 启动画面
 */
public class DMLauncher extends Activity {

	/**
	 * Static, so it lasts for the life of the process and only the first onCreate shows the
	 * splash.
	 */
	private static boolean firstLaunch = true;
	static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			switch (msg.what) {
			// Case 0 sets the saved action and the MainActivity target, then falls into default.
			// Default needs FLAG_ACTIVITY_NEW_TASK because it starts the activity from the
			// application context.
			case 0:
				DLOG.debug();
				if (!StringUtil.isEmpty(action))
					intent.setAction(action);
				intent.setClass(RT.application,
						MainActivity.class);
				// falls through to start the main activity
			default:
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RT.application.startActivity(intent);
				DLOG.debug();
				// The finished flag is shared with gotoMainActivity and onDestroy, so the splash
				// is finished at most once and never after it is destroyed.
				if (!DMLauncher.finished) {
					DMLauncher.finished = true;
					((Activity) msg.obj).finish();
				}
				break;
			case 99:
				break;
			// sent by the SD card monitor when free space is low
			case 2:
				// Message 2 comes from the monitor thread, and the toast text depends on whether
				// external storage is writable.
				if (AppHelper.canWriteExternal()) {
					DelayedToast.showToastDelayed(RT
							.getString(R.string.launch_error_mount));
				} else {
					DelayedToast.showToastDelayed(RT
							.getString(R.string.launch_error_sdcard));
				}

				break;
			}

		}
	};
	private static boolean finished = false;
	private static String action = "";
	
	private Bitmap splashBitmap;
	ImageView photoView;
	/**
	 * On message 2076 it finishes any live MainActivity and reopens it with the saved action.
	 */
	private MessageCallback adListener = new MessageCallback() {
		@Override
		public void onMessage(int type, int arg1, int arg2, Object obj) {
			DLOG.debug();
			if(MainActivity.getInstance() != null){
				MainActivity.getInstance().finish();
			}
			gotoMainActivity(action);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reset per instance, because the static handler reads finished and action.
		finished = false;
		action = this.getIntent().getAction();
		DLOG.debug();

		LocaleManager.getInstance();
		// The locale is restored before the layout is inflated, so strings use it.
		LocaleManager.restoreLocale();

		if (firstLaunch) {
			DLOG.debug();

			try {
				// If inflation fails, the splash is skipped and MainActivity opens at once.
				setContentView(R.layout.slash);
			} catch (Exception e) {
				startSdCardMonitor();
				gotoMainActivity(action);
				return;
			}
			photoView= (ImageView)findViewById(R.id.photo_show); 
			try {
				if (AppHelper.isMeizuMx()) {
					photoView.setSystemUiVisibility(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Used as the preference key if the version lookup fails.
			String versionName = "1.1.0";
			try {
				versionName = AppHelper.getAppVersionName(this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The ad is loaded only if this version's flag was already stored. Because the flag is
			// set just below, the first run of a new version shows no ad.
			if (PreferenceStore.getInstance().getBoolean(versionName, false)) {
				SplashAdLoader.loadSplashAd(new SplashAdLoader.SplashAdCallback() {
					@Override
					public void onSplashAd(SplashAdModel ad) {
						// Only the first ad's image is requested, capped at 480×800.
						if (ad != null && ad.ads != null
								&& ad.ads.size() > 0) {
							String image = ad.ads.get(0).image;
							ImageRequest request = new ImageRequest();
							request.setMaxWidth(480);
							request.setMaxHeight(800);
							request.setUrl(image);
							DLOG.debug();

							request.setCallback(new BitmapCallback() {
								@Override
								public void onBitmapReady(Bitmap bitmap,
										int sequence) {
									if (BitmapUtils.isBitmapAlive(bitmap)) {
										DLOG.debug();
										if (bitmap != null) {
											photoView.setImageBitmap(bitmap);
										}
									}
								}
							});
							String sizeMessage = "Bitmap size :  "+request.getMaxWidth()+"  *  "+request.getMaxHeight();
							DLOG.debug();
							ImageHelper.loadRequest(request);
						}
					}
				});
			}
			PreferenceStore.getInstance().putBoolean(versionName, true);

			firstLaunch = false;

			// show the splash for a while, then open the main activity
			Message msg = new Message();
			msg.what = 0;
			msg.obj = this;
			handler.sendMessageDelayed(msg, 2 * 1000);
		} else {
			DLOG.info();

			gotoMainActivity(action);
		}
		
		DLOG.debug();
		PushManager.getInstance().initialize(this.getApplicationContext());
		

		DLOG.debug();
		
		// The first call starts the monitor thread, and later calls wake it for another check.
		startSdCardMonitor();
		Log.d("DMLauncher", "AppInfoConfig.channelCode:"+AppInfoConfig.channelCode+
				"AppInfoConfig.adtrackingcode:"+AppInfoConfig.adtrackingcode);
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", AppInfoConfig.channelCode);
        TestinAgent.setLocalDebug(false);
		
		TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", AppInfoConfig.adtrackingcode);
        
        TalkingDataAppCpa.init(this, "YOUR_TALKINGDATA_CPA_APP_ID", AppInfoConfig.adtrackingcode);
		MessageDispatcher.getInstance().register(2076, adListener);
		Proxy.start(this);
		AccountManager.getInstance();
		// VIP authorization runs only for a logged-in account.
		if (AccountManager.isLoggedIn()) {
			 VipLogic.vipMemberAuth();
		}
	}

	@Override
	public void onBackPressed() {
		return; // 启动页按back失效
	}



	/**
	 * REORDER_TO_FRONT brings an existing MainActivity forward rather than stacking a new one.
	 * finish() runs only if nothing has finished the splash yet.
	 */
	private void gotoMainActivity(String action){
		DLOG.debug();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!StringUtil.isEmpty(action))
			intent.setAction(action);
		intent.setClass(this, MainActivity.class);
		this.startActivity(intent);
		if (!finished) {
			finished = true;
			finish();
		}
	}

	/**
	 * Each pass checks free external space, sends message 2 below 5 MiB (5,242,880 bytes), then
	 * waits on its own monitor until startSdCardMonitor notifies it.
	 */
	private static Thread sdCardMonitor = new Thread(new Runnable() {

		@Override
		public void run() {
			while (true) {
				long free = AppHelper.getAvailableExternalSize();
				DLOG.info();
				if (free < 5 * 1024 * 1024) {
					handler.sendEmptyMessage(2);
				}
				synchronized (sdCardMonitor) {
					try {
						sdCardMonitor.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}, "SDCardMonitor");

	private static void startSdCardMonitor() {
		// A Thread can be started only once, so later calls notify it instead.
		if (!sdCardMonitor.isAlive()) {
			sdCardMonitor.start();
		} else {
			synchronized (sdCardMonitor) {
				try {
					sdCardMonitor.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A delayed message that arrives after destruction still starts MainActivity but skips
		// finish().
		finished = true;
		if (splashBitmap != null) {  
            splashBitmap.recycle();  
            splashBitmap = null;  
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
