/*
 * Bottom bar with two states. Toolbar mode shows the chat, account and gift buttons, and input
 * mode shows the send button. showInputMode and showToolbarMode switch between them, and entering
 * input mode notifies the InputModeListener. onClick routes the buttons: send builds a public
 * message and applies the room's chat limits, chat opens the chat screen, and gift and account
 * require login first. replyTo sets an "@name" hint, which send later puts in front of the text.
 */
package com.quavatro.ui.view.room;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.ChatMessageManager;
import com.quavatro.core.feature.GiftManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.dialog.GiftDialog;
import com.quavatro.ui.view.acco.AccoMainView;
import com.quavatro.ui.view.chat.ChatContainerView;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class RoomFooterView extends CustomBaseViewLinear implements
		View.OnClickListener {

	final private String tag = "quavatro.room.footer";

	/**
	 * Told each time the bar enters input mode, including from replyTo.
	 */
	public interface InputModeListener {
		void onInputModeChanged();
	}

	private View chatButton;
	private View accountButton;
	private View giftButton;

	private EditText inputText;
	private Button sendButton;
	private TextView unreadBadge;

	public RoomFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.room_bottom;
	}

	@Override
	public final void initViews() {
		chatButton = findViewById(R.id.chat);
		chatButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(this);
		giftButton = findViewById(R.id.gift);
		giftButton.setOnClickListener(this);
		accountButton = findViewById(R.id.chooseacco);
		accountButton.setOnClickListener(this);
		inputText = (EditText) findViewById(R.id.edit);
		inputText.setOnClickListener(this);

		unreadBadge = (TextView) findViewById(R.id.new_primsg);

	}

	public final void setUnreadCount(int unreadCount) {
		DLOG.log();
		// The count is shown capped at 99: 150 is displayed as "99", and 0 or a negative count
		// hides the badge.
		unreadBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

		if (unreadCount > 0) {

			unreadBadge.setVisibility(View.VISIBLE);
			if (unreadCount > 99)
				unreadCount = 99;
			unreadBadge.setText(unreadCount + "");
		} else {
			unreadBadge.setVisibility(View.GONE);
		}
	}

	private InputModeListener listener;

	public final void setListener(InputModeListener listener) {
		this.listener = listener;
	}

	private GiftDialog giftDialog;

	@Override
	public void onClick(View view) {
		String clickMessage = "click:" + view.getId();
		DLOG.log();
		switch (view.getId()) {
		case R.id.edit:
			this.showInputMode();
			break;

		case R.id.send: {
			UserModel user = RoomManager.getInstance().user;

			String content = this.inputText.getText().toString();
			// When the text is empty or there is no room user, nothing is sent and the field keeps
			// its text.
			if (!StringUtil.isEmpty(content) && user != null) {

				PublicMessage msg = new PublicMessage();
				msg.type = 1;

				// A hint starting with "@" marks a reply and is put in front of the text: hint
				// "@abc" and text "hi" give "@abc hi".
				CharSequence charSequence = inputText.getHint();
				if (charSequence != null
						&& charSequence.toString().startsWith("@")) {
					content = charSequence + " " + content;
				}
				msg.content = content;
				msg.toUserId = ChatMessageManager.getInstance().getReplyToUserId();
				String toUserMessage = "touserId" + msg.toUserId;
				DLOG.log();
				// The field is cleared before the limit checks, so text refused by either check is
				// not kept.
				inputText.setText("");
				long diff = System.currentTimeMillis();
				String freqMessage = "currentChatFreq:"
						+ RoomManager.getInstance().chatFrequencyLimit;
				// A non-host must wait chatFrequencyLimit seconds after their last sent message;
				// chatFrequencyLimit 3 means 3000 ms. A chatFrequencyLimit of 0 turns the limit
				// off. The host skips both checks.
				DLOG.log();
				// 房主消息不需要限制频率
				if (!RoomManager.getInstance().isHost()) {
					// 显示房间设置限制以及房间等级限制
					if (RoomManager.getInstance().chatFrequencyLimit > 0
							&& (diff - lastChatTime) < RoomManager
									.getInstance().chatFrequencyLimit * 1000) {
						// Example: with a limit of 3, a last send at 10000 ms and now at 12000 ms,
						// 2000 < 3000, so the toast is shown. lastChatTime starts at 0, so the
						// first message passes.
						DelayedToast.showToastDelayed(RT
								.getString(R.string.room_live_tip_chat_freq));
						return;
					}
					// A non-host whose wealthlevel is below the room's chatWealthLimit is refused.
					if (RoomManager.getInstance().chatWealthLimit > user.wealthlevel) {
						DelayedToast
								.showToastDelayed(RT
										.getString(R.string.room_live_tip_chat_wealth_level));
						return;
					}
				}
				ChatMessageManager.getInstance().sendMessage(msg);
				// lastChatTime moves only after an actual send, so refused attempts do not restart
				// the wait.
				lastChatTime = diff;
			}
		}
			break;
		case R.id.chat:
			this.showToolbarMode();
			// The context is cast to Activity, so this bar must sit in an Activity.
			CommonUtil.hideKeyboard((Activity) getContext());
			Navigator.openActivityWithParam(getContext(),
					ChatContainerView.class, 0);
			break;
		case R.id.gift:
			if (AccountManager.getInstance().requireLogin(getContext())) {
				// The dialog is created on the first click and reused afterwards.
				if (giftDialog == null) {
					giftDialog = new GiftDialog(getContext());
				}
				// Gift data is scoped to the current room key before the dialog loads the balance
				// and gift list.
				GiftManager.forArea(RoomManager.getInstance().roomKey);
				GiftManager.notifyPublisher();
				giftDialog.show();
				giftDialog.loadMoney();
				giftDialog.refreshGifts();
			}
			break;

		case R.id.chooseacco:

			if (AccountManager.getInstance().requireLogin(getContext())) {
				RoomManager.getInstance().retryCount = 0;
				Navigator.openActivity(getContext(), AccoMainView.class);
			}
			break;
		default:
			DLOG.log();
			this.showToolbarMode();
			break;
		}
	}

	public final void showInputMode() {
		this.sendButton.setVisibility(View.VISIBLE);
		this.chatButton.setVisibility(View.GONE);
		this.accountButton.setVisibility(View.GONE);
		this.giftButton.setVisibility(View.GONE);

		if (this.listener != null) {
			this.listener.onInputModeChanged();
		}
	}

	public final void showToolbarMode() {
		this.sendButton.setVisibility(View.GONE);
		this.chatButton.setVisibility(View.VISIBLE);
		this.accountButton.setVisibility(View.VISIBLE);
		this.giftButton.setVisibility(View.VISIBLE);

		// The hint is cleared only when nothing has been typed, so typed text keeps its "@name"
		// hint even though the reply target is reset.
		if ("".equals(inputText.getText().toString())) {
			this.inputText.setHint("");
		}
		// Going back to toolbar mode clears the reply target's user id to 0.
		ChatMessageManager.getInstance().setReplyToUserId(0);
	}

	public final void replyTo(final String name) {
		if (this.listener != null) {
			this.listener.onInputModeChanged();
		}
		this.inputText.requestFocus();
		// performClick runs onClick's edit case, which enters input mode at once. The delayed task
		// shows the keyboard after 100 ms and enters input mode again.
		this.inputText.performClick();
		UiThread.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showKeyboard(mContext, inputText);
				showInputMode();
			}

		}, 100);
		// The hint is set right away, before the delayed task runs.
		this.inputText.setHint("@" + name);
	}

	public final void dismissGiftDialog() {
		AppHelper.dismissDialog(giftDialog);
	}

	private long lastChatTime = 0;
}
