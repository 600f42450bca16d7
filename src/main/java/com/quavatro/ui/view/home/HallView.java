/*
 * Drives the home hall page, a pull-to-refresh list of rooms shown two per row under an optional
 * ticker header. onInit renders a cached HomePageModel from the "homepage_cache" file when the
 * file is young enough, then registers for two dispatcher events that onDetachedFromWindow
 * unregisters. enter, resume, pull-to-refresh and the network event all go through
 * requestHomePage, which is skipped while isLoading is set by the callback's onStart. A successful
 * reply is written back to the cache file and passed to handleResult. handleResult rebuilds the
 * ticker header and the paired room rows.
 */
package com.quavatro.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.quavatro.R;
import com.quavatro.core.parser.HomePageParser;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.http.cache.FileCache;
import com.quavatro.core.logic.ServiceInfoManager;
import com.quavatro.core.logic.room.RoomConfigLoader;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.StorageConfig;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.viewmodel.HomePageModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.ObjectFileReader;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.ui.view.home.hall.HallRoomAdapter;
import com.quavatro.ui.view.home.model.HallRoomModel;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ui.widget.refreshlistview.RefreshableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class HallView extends NavPage implements View.OnClickListener,
		HallRoomAdapter.OnCountChangeListener {

	private PullToRefreshListView roomListView;
	private HallRoomAdapter roomAdapter;
	private ImageButton searchButton;
	private View emptyView;
	private TickerView tickerView;

	private final String tag = "HallView";
	/**
	 * Set in homePageCallback.onStart and cleared on success or error, so it spans one whole
	 * request.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true on the first enter and is never reset.
	 */
	private boolean hasRefreshed = false;

	public HallView(final Context ctx) {
		super(ctx);
	}

	@Override
	public final void onInit() {
		super.onInit();
		this.inflateLayout(R.layout.main_hall);
		this.searchButton = ((ImageButton) this.findViewById(R.id.btn_search));
		this.searchButton.setOnClickListener(this);
		this.roomListView = ((PullToRefreshListView) this
				.findViewById(R.id.listview_rooms));
		// 添加pull to refresh监听器
		this.roomListView.setOnRefreshListener(this.refreshListener);
		// 设置adapter
		this.roomAdapter = new HallRoomAdapter((Activity) this.getContext());
		this.roomListView.setAdapter(this.roomAdapter);

		this.emptyView = findViewById(R.id.list_emptyview);

		this.tickerView = new TickerView(this.getContext());
		this.tickerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		String filePath = StorageConfig.defaultCache + File.separator
				+ "homepage_cache";
		DLOG.log();
		File file = new File(filePath);
		// 判断本地缓存文件是否过期
		File cacheFile = new File(filePath);
		// The age limit for reusing the cache comes from this CacheTime entry's cacheTimeOut.
		FileCache.CacheTime cacheTime = FileCache.CacheTime.NO_EXPIRED_ALL;
		boolean needRequest = true;
		if (cacheFile.exists() && cacheFile.isFile()) {
			Log.d("FileCache", "isExpired:System.currentTimeMillis():"
					+ System.currentTimeMillis() + "file.lastModified():"
					+ cacheFile.lastModified());
			// The age is in milliseconds. For example, a file written 10000 ms ago is reused only
			// if 10000 does not exceed cacheTimeOut.
			long expiredTime = System.currentTimeMillis()
					- cacheFile.lastModified();
			Log.d("FileCache", "isExpired:expiredTime:" + expiredTime);
			Log.d("FileCache", "isExpired:cacheTimeOut:"
					+ cacheTime.cacheTimeOut);
			Log.d("FileCache", "isExpired:expiredTime > cacheTimeOut:"
					+ (expiredTime > cacheTime.cacheTimeOut));
			if (expiredTime <= cacheTime.cacheTimeOut) {
				needRequest = false;
			}
		}
		// obj stays null when the cache is missing, stale or unreadable, and handleResult then
		// clears the list and hides the ticker.
		HomePageModel obj = null;
		if (!needRequest) {
			Object ret = ObjectFileReader.readObject(filePath);
			if (ret != null) {
				obj = (HomePageModel) ret;
			} else {
				// 反序列化失败，认为本地缓存文件无效，进行删除
				file.delete();
			}
		}
		// Cached content is shown at once, before any network reply arrives.
		this.handleResult(obj);

		this.setTitle("live.main");

		this.tickerView.registerListeners();

		MessageDispatcher.getInstance().register(
				2048, this.eventListener);
		MessageDispatcher.getInstance().register(50090,
				this.eventListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.tickerView.unregisterListeners();

		MessageDispatcher.getInstance().unregister(
				2048, this.eventListener);
		MessageDispatcher.getInstance().unregister(
				50090, this.eventListener);
	}

	@Override
	public final void enter() {
		String refreshLog = "refresh:hasRefreshed:" + this.hasRefreshed;
		DLOG.log();
		if (!this.hasRefreshed) {
			this.requestHomePage();
			this.hasRefreshed = true;
		}
		this.requestHomePage();
		this.tickerView.refreshFriendsNum();
		this.tickerView.refreshMyRoom();
	}

	@Override
	public final void resume() {
		super.resume();
		DLOG.log();
		this.requestHomePage();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	private void requestHomePage() {
		String loadingLog = "requestHomePage:isLoading:" + this.isLoading;
		DLOG.log();
		// The request is skipped while one is in flight, so overlapping triggers do not start
		// parallel loads.
		if (!this.isLoading) {
			RoomConfigLoader.requestConfig(this.homePageCallback);
		}
	}

	private MessageCallback eventListener = new MessageCallback() {
		@Override
		public final void onMessage(final int event, final int from,
				final int to, Object params) {
			switch (event) {
			case 2048:
				// Event 2048 reloads only when the network mode is OK. It first loads the service
				// info if RT.doneServiceInfo is still false.
				if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
					if (!RT.doneServiceInfo) {
						new ServiceInfoManager(false).loadServiceInfo();
					}
					HallView.this.requestHomePage();
				}
				break;
			case 50090:
				// Event 50090 only forces the list to lay itself out again.
				HallView.this.roomListView.requestLayout();
				break;
			}
		}
	};

	private ParsedCallback<HomePageModel> homePageCallback = new ParsedCallback<HomePageModel>(
			new HomePageParser()) {
		@Override
		public final void onSuccess(final HomePageModel result, final int id) {
			DLOG.log();
			HallView.this.isLoading = false;
			HallView.this.roomListView.stopRefresh();
			// The cache is written only when both rooms and ticker are non-empty, although
			// handleResult accepts a model with either list filled.
			if (result != null && AppHelper.isNotEmptyList(result.rooms) && AppHelper.isNotEmptyList(result.ticker)) {
				String filePath = StorageConfig.defaultCache
						+ File.separator + "homepage_cache";
				// 保存实体
				DLOG.log();
				String timeLog = "serialize:System.currentTimeMillis():"
						+ System.currentTimeMillis();
				DLOG.log();
				ObjectOutputStream store = null;
				if (!TextUtils.isEmpty(filePath) && result != null) {
					File distFile = new File(filePath);
					// Creates the cache directory so that FileOutputStream does not fail on the
					// first write.
					if (!distFile.getParentFile().exists()) {
						distFile.getParentFile().mkdirs();
					}
					String existsLog = "distFile.exists():" + distFile.exists();
					DLOG.log();
					try {
						store = new ObjectOutputStream(new FileOutputStream(
								filePath));
						store.writeObject(result);
					} catch (Exception e) {
						DLOG.log();
						e.printStackTrace();
						// A failed write would still leave the file with a fresh modification
						// time. Deleting it stops the next onInit from treating a broken file as a
						// valid cache.
						if (distFile.exists()) {
							distFile.delete();
						}
					} finally {
						if (store != null) {
							try {
								store.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// A null result leaves the current rows as they are. Only a null from the cache path
			// clears the list.
			if (result != null) {
				HallView.this.handleResult(result);
			}
		}

		@Override
		public final void onError(final int errcode, final String errmsg,
				final int id) {
			DLOG.log();
			HallView.this.isLoading = false;
			HallView.this.roomListView.stopRefresh();
			if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK
					&& errcode != -1) {

			}
		}

		@Override
		public final void onStart() {
			HallView.this.isLoading = true;
			String sizeLog = "homePageListener:onPreRequest:" + "roomsize:" + roomAdapter.getCount();
			DLOG.log();

			// The refresh spinner is started only when there are no rows yet, so reloads over
			// existing content do not show it.
			if (roomAdapter.getCount() == 0) {
				roomListView.startRefresh();
			}
		}
	};

	private void handleResult(final HomePageModel result) {
		DLOG.log();
		if (result != null
				&& (!AppHelper.isEmptyList(result.rooms) || !AppHelper.isEmptyList(result.ticker))) {
			String roomsLog = "handleResult:model.rooms:" + result.rooms;
			DLOG.log();
			String tickerLog = "handleResult:model.ticker:" + result.ticker;
			DLOG.log();
			// 设置tickers
			ArrayList tickers = result.ticker;
			String tickersLog = "setTickers:tickers:" + tickers + "headerViewCount:"
					+ this.roomListView.getHeaderViewsCount();
			DLOG.log();

			// The code treats one header as the baseline. A count of 2 or more therefore means the
			// ticker is attached.
			if (AppHelper.isEmptyList(tickers)) {
				// 移除TickerView
				if (this.roomListView.getHeaderViewsCount() >= 2) {
					this.tickerView.setVisibility(View.GONE);
					this.roomListView.removeHeaderView(this.tickerView);
				}
			} else {
				// The ticker is added at most once. Later results only replace its contents.
				if (this.roomListView.getHeaderViewsCount() <= 1) {
					this.tickerView.setVisibility(View.VISIBLE);
					this.roomListView.addHeaderView(this.tickerView);
				}
				this.tickerView.setTickers(tickers);
			}

			// Rooms are paired into rows. With 5 rooms, normal becomes 4 and room 4 is the orphan,
			// giving rows (0,1), (2,3) and (4, none).
			ArrayList<HallRoomModel> list = new ArrayList<HallRoomModel>();
			RoomModel orphan = null;
			int normal = result.rooms.size();
			if (normal % 2 == 1) {
				normal--;
				orphan = result.rooms.get(result.rooms.size() - 1);
			}
			HallRoomModel model = null;
			for (int i = 0; i < normal; i += 2) {
				model = new HallRoomModel();
				model.firstRoom = result.rooms.get(i);
				model.secondRoom = result.rooms.get(i + 1);
				list.add(model);
			}

			// The odd last room gets a row of its own with secondRoom left null.
			if (orphan != null) {
				model = new HallRoomModel();
				model.firstRoom = orphan;
				list.add(model);
			}
			// An empty rooms list, which is allowed when only the ticker is present, leads to an
			// empty row list and clears the adapter.
			if (AppHelper.isEmptyList(list)) {
				this.roomAdapter.clear();
			} else {
				this.roomAdapter.setItems(list);
			}
		} else {
			// Without usable data the ticker's friends count is cleared and it is hidden, but it
			// stays attached as a header.
			this.tickerView.clearFriendsNum();
			this.tickerView.setVisibility(View.GONE);
			this.roomAdapter.clear();
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			Navigator.openSearch(this.getContext());
			break;
		}
	}

	private RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
		@Override
		public final void onRefresh() {
			DLOG.log();
			// post queues the request on the view's UI thread to run after onRefresh returns, not
			// inside the list's refresh callback.
			HallView.this.post(new Runnable() {
				@Override
				public final void run() {
					HallView.this.requestHomePage();
				}
			});
		}
	};

	@Override
	public final void onCountChanged(int count) {
		DLOG.log();
		// Called by the adapter when its row count changes. Zero or fewer rows show the empty
		// placeholder.
		if (count <= 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);
		}
	}
}
