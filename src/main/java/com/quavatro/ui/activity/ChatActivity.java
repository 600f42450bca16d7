/*
 * Hosts the chat screens in one container: onCreate and onNewIntent both read a serialized
 * MessageParam and a goto type from the intent extras, then push either ChatContainerView or
 * PrivateChatContainer onto a ViewStackManager. Two dispatcher callbacks are registered in
 * onCreate and removed in onDetachedFromWindow. The first lets other code lock or unlock the
 * swipe-back gesture on topic 5001. The second pops the stack back to the private chat view on
 * topic 50001. A back press goes to the view stack first and closes the activity only when the
 * stack does not consume it.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.nav.DMSwipeBackActivity;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.data.model.message.MessageParam;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.chat.ChatContainerView;
import com.quavatro.ui.view.chat.PrivateChatContainer;

/**
 * 
 * 聊天
 * 
 */
public class ChatActivity extends DMSwipeBackActivity {

	/**
	 * Stays null until onCreate has run, which is why gotoListener and onBackPressed test it
	 * before use.
	 */
	private ViewStackManager navController;

	private ViewGroup container;

	// 监听滑动锁定/解锁

	private MessageCallback settingsListener = new MessageCallback() {

		@Override
		public final void onMessage(int what, int eventId, int param, Object obj) {
			// Only eventId is read: 1 turns the swipe-back gesture off, 2 turns it back on, and
			// any other id is ignored.
			switch (eventId) {
			case 1:
				// 1 锁定滑动
				DLOG.log();
				swipeLayout.enabled = false;
				break;
			case 2:
				// 2 解锁滑动
				DLOG.log();
				swipeLayout.enabled = true;
				break;
			default:
				break;
			}

		}

	};

	MessageCallback gotoListener = new MessageCallback() {

		@Override
		public final void onMessage(int what, int eventId, int param, Object obj) {

			if (navController != null) {
				// Pops every view stacked above PrivateChatContainer, leaving the message view on top.
				navController.removeViewsAfter(PrivateChatContainer.class);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.container);

		container = (ViewGroup) findViewById(R.id.container);

		navController = new ViewStackManager(this);
		navController.setContainer(container);

		// The launching intent must carry extras, because bundle is used below without a null
		// check.
		Bundle bundle = getIntent().getExtras();

		String logText = "" + bundle.getSerializable("chatview_params");
		DLOG.log();
		MessageParam item = (MessageParam) bundle.getSerializable("chatview_params");
		ViewParam vp = new ViewParam();
		vp.data = item;

		// Goto type "1" opens ChatContainerView and marks vp.type. Any other value, or none, opens
		// PrivateChatContainer.
		if ("1".equals(bundle.getString("chatview_goto_type"))) {
			vp.type = "1";
			navigate(ChatContainerView.class, vp);
		} else {
			navigate(PrivateChatContainer.class, vp);
		}

		// The same callback objects are passed to unregister in onDetachedFromWindow, which is
		// what lets those calls remove them.
		MessageDispatcher.getInstance().register(5001, settingsListener);

		MessageDispatcher.getInstance().register(50001, gotoListener);
	}

	@Override
	public void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(5001, settingsListener);

		MessageDispatcher.getInstance().unregister(50001, gotoListener);

		super.onDetachedFromWindow();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		if (intent != null) {

			setIntent(intent);

			Bundle bundle = intent.getExtras();

			// Unlike onCreate, the param is read straight from the intent, while the goto type
			// still comes from the extras bundle.
			MessageParam item = (MessageParam) intent.getSerializableExtra("chatview_params");

			ViewParam vp = new ViewParam();
			vp.data = item;

			if ("1".equals(bundle.getString("chatview_goto_type"))) {
				vp.type = "1";
				navigate(ChatContainerView.class, vp);
			} else {
				navigate(PrivateChatContainer.class, vp);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final ViewStackManager getNavigator() {
		return navController;
	}

	@Override
	public void onBackPressed() {
		// The activity's default back handling runs only when there is no navigator or the
		// navigator reports that it did not consume the press.
		if (navController == null || !navController.handleBackPressed()) {
			super.onBackPressed();
		}
	}

}
