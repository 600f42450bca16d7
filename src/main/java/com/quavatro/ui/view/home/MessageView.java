package com.quavatro.ui.view.home;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.e.observer.DataObserver;
import com.quavatro.core.e.store.MessageOverViewStore;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.chat.cell.MessageListCell;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list: main page tab 2, and the chat list inside a room (ChatContainerView type 0
 * and 3). It shows the stored overviews of the signed-in user at once, then pulls new messages
 * (MessageController.loadOverViews, 7000) and shows the merged list. 50081 reports a change:
 * arg1 0 new messages (pull again), other values a local change (read, delete): the list is read
 * again from the store and the unread count is posted anew (50080). Signed out, the list is empty.
 */
public class MessageView extends NavPage {

	private PullToRefreshListView listView;

	private ReflectCellAdapter<MessageOverViewModel> adapter;

	public MessageView(Context context) {
		super(context);
	}

	@Override
	public void onInit() {
		super.onInit();
		inflateLayout(R.layout.main_message);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ReflectCellAdapter<MessageOverViewModel>(MessageListCell.class);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);

		// Each register has its unregister in onDetachedFromWindow.
		MessageDispatcher.getInstance().register(50080, localChangeListener);
		MessageDispatcher.getInstance().register(50081, changeListener);
		MessageDispatcher.getInstance().register(50090, localChangeListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(50080, localChangeListener);
		MessageDispatcher.getInstance().unregister(50081, changeListener);
		MessageDispatcher.getInstance().unregister(50090, localChangeListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void enter() {
		super.enter();
		loadMessages();
	}

	@Override
	public void resume() {
		super.resume();
		MessageController.initialized = true;
		loadLocalMessages();
	}

	@Override
	public void onPause() {
		super.onPause();
		MessageController.initialized = false;
	}

	private int currentUserId() {
		return NumberUtils.parseIntOrDefault(AccountManager.getInstance().currentUserId(), 0);
	}

	/**
	 * Shows the stored list, then pulls new messages from the server.
	 */
	private void loadMessages() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			adapter.clear();
			listView.stopRefresh();
			return;
		}
		MessageController.instance.loadOverViews(currentUserId(), overViewObserver);
	}

	/**
	 * Reads the list again from the store only.
	 */
	private void loadLocalMessages() {
		if (adapter == null) {
			return;
		}
		if (!AccountManager.getInstance().isLoggedIn()) {
			adapter.clear();
			return;
		}
		List<MessageOverViewModel> list = new MessageOverViewStore(getContext())
				.getOverViews(currentUserId());
		adapter.setItems(list == null ? new ArrayList<MessageOverViewModel>() : list);
	}

	/**
	 * onSaved gives the stored list; onDeleted ends the pull, with the merged list, or null when
	 * nothing was pulled.
	 */
	private DataObserver<List<MessageOverViewModel>> overViewObserver = new DataObserver<List<MessageOverViewModel>>() {
		@Override
		public void onSaved(List<MessageOverViewModel> list) {
			String log = "overviews from store:" + (list == null ? 0 : list.size());
			DLOG.log();
			if (list != null) {
				adapter.setItems(list);
			}
		}

		@Override
		public void onDeleted(List<MessageOverViewModel> list) {
			String log = "overviews pulled:" + (list == null ? "none" : list.size());
			DLOG.log();
			listView.stopRefresh();
			if (list != null) {
				adapter.setItems(list);
				MessageController.notifyUnReadCount();
			}
		}
	};

	private RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadMessages();
		}
	};

	private MessageCallback changeListener = new MessageCallback() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			DLOG.log();
			if (arg1 == 0) {
				loadMessages();
			} else {
				loadLocalMessages();
				MessageController.notifyUnReadCount();
			}
		}
	};

	private MessageCallback localChangeListener = new MessageCallback() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			loadLocalMessages();
		}
	};
}
