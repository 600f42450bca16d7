/*
 * Shows a titled list of followed users, each drawn by RoomUserCell. enter calls
 * RoomController.searchRooms with an empty query, and UserListParser turns the reply into users.
 * FollowedListCallback then posts a FollowedListUpdateTask, and that task writes the users and
 * adapter fields, which is why both are package-private. Message 60027 brings the activity bar
 * back while the page is attached.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.b.callback.ParsedResultHandler;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.core.parser.UserListParser;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.room.cell.RoomUserCell;
import com.quavatro.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FollowedListView extends NavPage {

	private final String logTag = "room.FollowedListView";
	
	/**
	 * Starts as an empty list and is replaced, not appended to, each time a result arrives.
	 */
	List<UserModel> users;
	ReflectCellAdapter<UserModel> adapter;
	private ListView listView;
	private TitleBar titleBar;
	
	public FollowedListView(Context context) {
		super(context);
		inflateLayout(R.layout.common_with_title_list);
		listView = (ListView) this.findViewById(R.id.list);
		listView.setBackgroundResource(R.color.chat_background);
		listView.setDivider(RT.getDrawable(R.color.room_list_divider_color));
		listView.setDividerHeight(1);
		
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitle(RT.getString(R.string.room_live_user_followed));
		
		adapter = new ReflectCellAdapter<UserModel>(RoomUserCell.class);
		users = new ArrayList<UserModel>();
		adapter.setItems(users);
		listView.setAdapter(adapter);
		
		this.initPage((ViewGroup) findViewById(R.id.container));
		
		// Registered for the page's lifetime and removed in onDetachedFromWindow, so the
		// dispatcher stops calling a detached view.
		MessageDispatcher.getInstance().register(60027, this.eventListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(60027, this.eventListener);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void enter() {
		super.enter();
		
		// Each entry reloads the whole list; the result is applied later on the main handler.
		RoomController.instance.searchRooms("", followedCallback);
	}
	
	/**
	 * Built once per view; it keeps a reference to this page so the update task can reach users
	 * and adapter.
	 */
	ParsedResultHandler<List<UserModel>> followedCallback = 
			new FollowedListCallback(this, new UserListParser());
	
	MessageCallback eventListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object content) {
			showActivityBar();
		}
	};
}
