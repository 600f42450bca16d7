/*
 * Shows the room's public chat messages from ChatMessageManager and keeps the list scrolled to the
 * newest one unless the user is reading older ones. Message 3004 either reloads the list from the
 * manager or appends one PublicMessage, and both go through updateMessages. A touch turns
 * autoScroll off, and scrollHandler turns it back on and jumps to the end scrollDelayMs after the
 * finger lifts.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.feature.ChatMessageManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.room.cell.PublicChatCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的公屏消息列表View
 */
public class PublicMessageListView extends NavPage implements View.OnTouchListener {
	
	private ListView listView;
	private ReflectCellAdapter<PublicMessage> adapter;
	private List<PublicMessage> messages;
	/**
	 * Cleared by any touch; scrollToBottom and updateMessages move the list only while it is true.
	 */
	private boolean autoScroll = true;
	private int scrollDelayMs = 5000;
	
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				autoScroll = true;
				// Fired scrollDelayMs after the last ACTION_UP, re-enabling auto-scroll and
				// jumping to the end of the list.
				listView.setSelectionFromTop(adapter.getCount(), 0);
				break;
			}
		}
	};

	public PublicMessageListView(final Context context) {
		super(context);

		this.inflateLayout(R.layout.common_list);
		listView = (ListView) findViewById(R.id.list);
		
		listView.setBackgroundColor(getContext().getResources().getColor(R.color.chat_background));
		listView.setDivider(RT.getDrawable(R.color.room_list_divider_color));
		listView.setDividerHeight(1);
		listView.setOnTouchListener(this);

		adapter = new ReflectCellAdapter<PublicMessage>(PublicChatCell.class);
		messages = new ArrayList<PublicMessage>();
		adapter.setItems(this.messages);
		listView.setAdapter(adapter);
		
		// Does nothing until RoomManager reports the room info loaded, so the list may start empty
		// and be filled later by refresh or message 3004.
		this.updateMessages(null, 0);

		MessageDispatcher.getInstance().register(3004, this.messageListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		MessageDispatcher.getInstance().unregister(3004, this.messageListener);
	}
	
	@Override
	public void enter() {
		this.scrollToBottom();
	}

	/**
	 * Reloads the list from ChatMessageManager's messages.
	 */
	public void refresh() {
		this.updateMessages(null, 0);
	}

	public void scrollToBottom() {
		int top = adapter.getCount();
		if (autoScroll) {
			listView.setSelectionFromTop(top - 1, 0);
		}
	}
	
	private void updateMessages(PublicMessage message, int count) {
		//如果房间还没加载出来
		if (!RoomManager.getInstance().roomInfoLoaded ) {
			return;
		}
		
		if (message == null) {
			messages.clear();
			// A count of 0 copies every stored message; otherwise only the first count are copied,
			// e.g. 3 copies indices 0 to 2.
			count = count == 0 ? ChatMessageManager.getInstance().getMessageCount() : count;
			for (int i = 0; i < count; i++) {
				messages.add(ChatMessageManager.getInstance().getMessageAt(i));
			}
		} else {
			// Once 500 or more are held, each append drops the oldest entry first, so appends do
			// not grow the list.
			if (messages.size() >= 500) {
				messages.remove(0);
			}
			messages.add(message);
		}
		adapter.notifyDataSetChanged();
		
		// Scrolls only while RoomManager.visible is set and RoomView.currentPage is 0.
		if(RoomManager.getInstance().visible && RoomView.currentPage == 0){
			int top = adapter.getCount();
			if (autoScroll) {
				listView.setSelectionFromTop(top - 1, 0);
			}
		}
	}

	private MessageCallback messageListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object content) {
			// Null content means a reload with arg1 as the count; content of any other type is
			// ignored.
			if (content == null) {
				updateMessages(null, arg1);
			} else if (content instanceof PublicMessage) {
				PublicMessage message = (PublicMessage) content;
				updateMessages(message, 0);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Any touch cancels a pending resume, so the delay restarts from the latest lift.
		scrollHandler.removeMessages(1);
		autoScroll = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Lifting with one of the last two rows visible restores auto-scroll at once, e.g.
			// with 20 items a last visible position of 18 or 19.
			if (listView.getLastVisiblePosition() >= adapter.getCount() - 2) {
				autoScroll = true;
			}
			scrollHandler.sendEmptyMessageDelayed(1, scrollDelayMs);
			break;
		}
		// Returning false leaves scrolling and clicks to the ListView.
		return false;
	}
}
