/*
 * Shows a room in a swipe-back screen with RoomView at the bottom of its view stack. The room
 * comes from a RoomParam stored under the "room_id" extra or, failing that, from the intent's URI
 * host, both on creation and on each new intent. Entering posts message 50001 with the entry time.
 * dismissListener, registered from onCreate to onDestroy, reacts to message 50000 by clearing the
 * views above RoomView and leaving without asking. Back presses go to the view stack first, then a
 * confirm dialog guards the exit.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.feature.ChatSpecialConfig;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomParam;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.room.RoomView;

/**
 * The Class RoomActivity.
 */
public class RoomActivity extends DMSwipeBackActivity {

	private ViewStackManager navController;
	/**
	 * Key for a serialized RoomParam extra, not for a bare id.
	 */
	public static String roomIdKey = "room_id";
	public static String fromTypeKey = "from_type";

	private ViewGroup container;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.container);

		container = (ViewGroup) findViewById(R.id.container);
		navController = new ViewStackManager(this);
		navController.setContainer(container);

		RoomParam roomParam = (RoomParam) this.getIntent().getSerializableExtra(roomIdKey);

		DLOG.a();

		ViewParam param = new ViewParam();

		if (null != roomParam) {
			param.data = roomParam;
		} else {
			Uri uri = this.getIntent().getData();
			if (uri != null) {
				try {
					roomParam = parseRoomParam(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If the URI is absent or parsing throws, roomParam stays null and RoomView is shown
			// without room data.
			param.data = roomParam;
		}

		AppHelper.setTransparentBackground(this);

		this.navigate(RoomView.class, param);

		enterTime = System.currentTimeMillis();
		// Posted before dismissListener is registered; SearchActivity registers its own listener
		// for the same id.
		MessageDispatcher.getInstance().post(50001, 0, 0, enterTime);

		MessageDispatcher.getInstance().register(50000, dismissListener);
		MessageDispatcher.getInstance().register(50001, dismissListener);
	}

	/**
	 * Reads the room id and code from a host of the form "key=id&key=code".
	 */
	private static RoomParam parseRoomParam(Uri uri) throws Exception {
		RoomParam roomParam = new RoomParam();

		String roomId;
		String password;

		// Example: the host "id=123&code=abc" splits into two pairs, giving roomId 123 and code
		// "abc". Only the values after "=" are read; the keys are not checked.
		String uriString = uri.getHost();
		DLOG.a();

		if (!TextUtils.isEmpty(uriString)) {
			String[] params = uriString.split("&");
			// Any other number of "&" parts leaves the returned RoomParam unfilled; a pair without
			// exactly one "=" leaves just that field unfilled.
			if (2 == params.length) {
				String[] room = params[0].split("=");
				if (2 == room.length) {
					roomId = room[1];
					// A non-numeric id throws NumberFormatException, which the callers catch, so
					// they end up with no RoomParam.
					roomParam.roomId = Integer.parseInt(roomId);
				}

				String[] pwd = params[1].split("=");
				if (2 == pwd.length) {
					password = pwd[1];
					roomParam.code = password;
				}
			}
		}

		String roomIdLog = "getRoomParamFromUri:roomParam.roomId:" + roomParam.roomId;
		DLOG.a();
		String codeLog = "getRoomParamFromUri:roomParam.code:" + roomParam.code;
		DLOG.a();

		return roomParam;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		this.setIntent(intent);

		AppHelper.setTransparentBackground(this);

		// Every view except the top one is hidden before the new room is shown.
		if (this.getNavigator() != null) this.getNavigator().hideAllViewsExceptTop();
		RoomParam room = null;
		if (intent != null) {
			this.setIntent(intent);

			room = (RoomParam) intent.getSerializableExtra(roomIdKey);
			if (room == null) {
				Uri uri = intent.getData();
				if (uri != null) {
					try {
						room = parseRoomParam(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		DLOG.a();

		enterTime = System.currentTimeMillis();
		this.refreshPage();
		MessageDispatcher.getInstance().post(50001, 0, 0, enterTime);

		// A new RoomView is pushed only when a room was found; otherwise the current stack stays
		// as it is after refreshPage.
		if (room != null) {
			ViewParam p = new ViewParam();
			p.data = room;
			navigate(RoomView.class, p);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		MessageDispatcher.getInstance().unregister(50000, dismissListener);
		MessageDispatcher.getInstance().unregister(50001, dismissListener);

		// Turns the ChatSpecialConfig singleton off when the room screen is destroyed.
		ChatSpecialConfig.getInstance().enabled = false;

		DLOG.a();
	}

	@Override
	public final ViewStackManager getNavigator() {
		return this.navController;
	}

	private long enterTime = 0;
	/**
	 * Set once the user confirms or message 50000 arrives and never cleared, so later back presses
	 * leave without the dialog.
	 */
	private boolean exitConfirmed = false;

	@Override
	public void onBackPressed() {
		if (navController == null || !navController.handleBackPressed()) {
            if (!exitConfirmed) {
                TipDialog dialog = new TipDialog(this);
                dialog.setContent(RT.getString(R.string.room_live_tip_quit));
                dialog.setListener(new TipDialog.OnTipActionListener() {
                    @Override
                    public final void onConfirm(TipDialog dialog) {
                    	dialog.dismiss();
                    	exitConfirmed = true;
                        // Re-enters onBackPressed so the view stack gets another chance first;
                        // only when the stack declines does the now-confirmed flag reach
                        // super.onBackPressed.
                        onBackPressed();
                    }

                    @Override
                    public final void onCancel(TipDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                super.onBackPressed();
            }
        }
	}

	@Override
	public final void onClosed() {
		super.onClosed();
		DLOG.a();
		// Posts 50002 when the swipe-back close completes, the same message the dismiss path
		// posts.
		MessageDispatcher.getInstance().post(50002, 0, 0, null);
	}

	MessageCallback dismissListener = new MessageCallback() {

		@Override
		public final void onMessage(int message, int arg1, int arg2, Object obj) {
			DLOG.a();

			switch (message) {
			case 50000: {
				if (navController != null) {
					// Removes every view above RoomView so the back press below is not consumed by
					// the stack.
					navController.removeViewsAfter(RoomView.class);
				}
				exitConfirmed = true;
				RoomActivity.this.onBackPressed();
				MessageDispatcher.getInstance().post(50002, 0, 0, null);

				break;
			}
			// Other ids, including 50001, are ignored.
			default:
				break;
			}
		}

	};
}
