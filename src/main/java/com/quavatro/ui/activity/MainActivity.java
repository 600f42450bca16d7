/*
 * Main screen of the app. It builds a view stack rooted at MainView, offers a launcher shortcut
 * once, and routes push intents to PushHandler. On resume it dispatches a pending external intent
 * through FunctionController. A static weak reference lets other code reach the current instance
 * without keeping it alive, and the static isForeground flag follows onResume and onPause. Back
 * presses go to the view stack first; only when the stack declines does a two-press exit guard
 * apply, which uses the static mainHandler to reset its counter.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.PushHandler;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.core.open.FunctionController;
import com.quavatro.core.open.NotSupportFunctionException;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.view.MainView;

import java.lang.ref.WeakReference;

/**
 * The Class MainActivity.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Weak so the static holder never keeps a destroyed activity in memory; refreshed in both
	 * onCreate and onResume.
	 */
	private static WeakReference<MainActivity> instanceRef;
	public static boolean isForeground = false;
	/**
	 * Static counter for the exit guard: it becomes 1 after the first unhandled back press and is
	 * reset to 0 by a delayed task 1500 ms later.
	 */
	private static int backPressCount = 0;
	private ViewStackManager navController;
	private final String tag = "mainactivity";
	/**
	 * True only until the end of the first onResume after creation; it selects the 500 ms dispatch
	 * delay.
	 */
	private boolean firstLaunch = true;
	static long lastTime = 0L;
	static boolean statusFlag = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DLOG.a();
		super.onCreate(savedInstanceState);

		firstLaunch = true;

		RT.setActivity(this);

		this.setContentView(R.layout.container);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		navController = new ViewStackManager(this);
		navController.setContainer(container);
		this.navigate(MainView.class, null);

		// 创建launcher快捷方式
		DLOG.a();
		boolean hasShortcut = CommonUtil.hasLauncherShortcut(this);
		// Once this flag is true the shortcut is never offered again, even if the shortcut is
		// later removed.
		boolean hasAskedCreateShortcut = PreferenceStore.getInstance().getBoolean("HAS_ASK_CREATE_SHORTCUT", false);

		if (!hasShortcut && !hasAskedCreateShortcut) {
			// The flag is written before the shortcut is created and committed afterwards, so the
			// offer happens at most once per stored preferences.
			PreferenceStore.getInstance().putBoolean("HAS_ASK_CREATE_SHORTCUT", true);
			CommonUtil.createLauncherShortcut(this);
			PreferenceStore.getInstance().commit();
		}

		instanceRef = new WeakReference<MainActivity>(this);

		// *********推送相关*********
		if (this.getIntent() != null) {
			String action = this.getIntent().getAction();
			DLOG.a();
			// Push target id from the "id" extra, 0 when absent; used only when the action is
			// QUAVATRO_PUSH. onCreate passes true as the last argument, while onNewIntent passes
			// false.
			int value = this.getIntent().getIntExtra("id", 0);

			if ("QUAVATRO_PUSH".equals(action)) {
				PushHandler.getInstance().openPushTarget(this, value, true);
			}
		}
		// *********推送相关end*********

		if ("TG76083".equals(AppInfoConfig.channelCode) && !"TG76083".equals(PreferenceStore.getInstance().getString("sign", ""))) {
			// Runs only when the channel code equals this fixed value and the stored "sign"
			// differs, so the write happens once.
			PreferenceStore.getInstance().putString("sign", "TG76083");
		}

		// Called only for its side effect of creating the singleton early; the returned instance
		// is discarded.
		TrackDownloadManager.getInstance();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DLOG.a();
		if (intent != null) {
			String action = intent.getAction();
			boolean isInRoom = RoomManager.getInstance().hasRoom();
			DLOG.a();
			if ("QUAVATRO_PUSH".equals(action)) {
				int value = intent.getIntExtra("id", 0);

				DLOG.a();

				PushHandler.getInstance().openPushTarget(this, value, false);
			}
		}
	}

	/**
	 * Gets the single instance of MainActivity.
	 * 
	 * @return single instance of MainActivity
	 */
	public static MainActivity getInstance() {
		// Returns null if onCreate has not run yet or the activity was already collected.
		return instanceRef != null ? instanceRef.get() : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.refreshPage();
	}

	@Override
	public void onBackPressed() {
		CommonUtil.hideKeyboard(this);

		// The view stack gets the first chance; a null manager (after onDestroy) or a false return
		// falls through to the exit guard.
		if (navController == null || !navController.handleBackPressed()) {
			backPressCount++;
			// Example: a press at 0 s makes the count 1 and shows the tip; a press at 0.8 s makes
			// it 2 and exits. If the second press comes after 1.5 s, the reset has set the count
			// to 0, so it becomes 1 again and the tip shows once more.
			if (backPressCount <= 1) {
				DelayedToast.showToastImmediately(RT.getString(R.string.tip_base_exit));
				// a second press within 1.5 seconds exits
				mainHandler.postDelayed(new UiThread() {
					@Override
					public final void execute() {
						backPressCount = 0;
					}
				}, 1500);
			} else
				super.onBackPressed();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		instanceRef = new WeakReference<MainActivity>(this);

		Intent intent = RT.externalIntent;
		DLOG.a();

		// Only a non-null pending external intent is handled; RT.DIRECTION selects how, and only
		// the value 1 has a branch.
		if (intent != null) {
			String intentLog = intent.getAction() + ">>" + System.currentTimeMillis();
			DLOG.a();

			switch (RT.DIRECTION) {
				case 1: {
					if (RT.externalIntent != null) {
						RT.externalIntent.getData();
					}

					// Reads RT.externalIntent when it runs, not when it is posted. It clears the
					// field afterwards even if dispatch throws NotSupportFunctionException, so the
					// same intent is not dispatched twice.
					Runnable dispatchTask = new Runnable() {
						@Override
						public final void run() {
							try {
								FunctionController.getInstance().dispatch(MainActivity.this, RT.externalIntent);
							} catch (NotSupportFunctionException e) {
								e.printStackTrace();
							}
							RT.externalIntent = null;
						}
					};

					// On the first resume after onCreate the dispatch waits 500 ms; on later
					// resumes it is posted with no delay but still runs after onResume returns.
					mainHandler.postDelayed(dispatchTask, firstLaunch ? 500 : 0);

				}
					break;
			}

			// Reset whenever a pending intent was seen, including direction values that have no
			// branch.
			RT.DIRECTION = -1;
		}

		firstLaunch = false;
		isForeground = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String stateLog = "onRestoreInstanceState>>" + savedInstanceState.toString();
		DLOG.c();
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mainHandler is static on the main looper and outlives this activity; only messages with
		// what 2 are dropped here.
		if (mainHandler != null)
			mainHandler.removeMessages(2);
		if (navController != null) {
			navController.reset();
			// Nulling the manager makes later back presses skip the stack and go straight to the
			// exit guard.
			navController = null;
		}
		DLOG.a();
	}

	@Override
	public final ViewStackManager getNavigator() {
		return this.navController;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	/**
	 * Static handler on the main looper, shared by the exit guard's reset task and the dispatch
	 * task; it adds no message handling of its own.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private String logPath = Environment.getExternalStorageDirectory().getPath() + "/outsyslog.txt";

}
