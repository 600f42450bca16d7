/*
 * Lists a room's managers as ManagerCell rows through a ReflectCellAdapter. The list starts empty.
 * Both enter and every 80040 message replace it with RoomManager's current managers list. The
 * message listener is registered in the constructor and unregistered when the view leaves the
 * window.
 */
package com.quavatro.ui.view.room.setting;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.ManagerModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.room.setting.cell.ManagerCell;
import com.quavatro.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ManagerView extends SwipeNavPage {

	private final String viewTag = "room.setting.ManagerView";

	private TitleBar titleBar;
	private ListView listView;

	private List<ManagerModel> managers;
	private ReflectCellAdapter<ManagerModel> adapter;

	public ManagerView(Context context) {
		super(context);
		inflateLayout(R.layout.common_with_title_list);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.list);

		initPage((ViewGroup) findViewById(R.id.container));

		titleBar.setTitle(RT.getString(R.string.view_title_manager_setting));
		// An empty list lets the adapter and ListView start without data before enter runs.
		managers = new ArrayList<>();
		adapter = new ReflectCellAdapter<ManagerModel>(ManagerCell.class);
		adapter.setItems(managers);
		listView.setAdapter(adapter);

		// Must be matched by the unregister in onDetachedFromWindow, which uses the same id and
		// the same listener object.
		MessageDispatcher.getInstance().register(80040, roomEventListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(80040, roomEventListener);

		super.onDetachedFromWindow();
	}

	@Override
	public final void enter() {
		DLOG.log();
		managers = RoomManager.getInstance().managers;
		adapter.setItems(managers);
	}

	/**
	 * Ignores all of the message's arguments, so any 80040 message reloads the list whatever room
	 * it concerns.
	 */
	MessageCallback roomEventListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			managers = RoomManager.getInstance().managers;
			adapter.setItems(managers);
		}
	};
}
