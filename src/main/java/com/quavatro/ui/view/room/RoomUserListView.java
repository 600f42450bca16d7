/*
 * Shows the users in the current room as a list page with a follow-count header. enter(),
 * pull-to-refresh and dispatcher messages lead to fetchUsers, which requests the first page of
 * users plus the follow count. userListCallback then replaces or extends `users`, and on the main
 * thread pushes them into the adapter and updates the user tab title. The flags fetching, loading
 * and loadingMore keep requests from overlapping and tell the callback whether to replace or
 * append. Scrolling to the bottom pages forward 30 at a time, and scheduleRefresh debounces
 * refetches through the static refreshHandler.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.b.callback.ParsedResultHandler;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.parser.UserGenericsParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.chat.ChatContainerView;
import com.quavatro.ui.view.room.cell.RoomUserCell;
import com.quavatro.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 房间内用户列表
 */
public class RoomUserListView extends NavPage implements AbsListView.OnScrollListener {

	/**
	 * 用户list
	 */
	ListView userListView;
	
	/**
	 * adapter
	 */
	ReflectCellAdapter<UserModel> userAdapter;
	
	/**
	 * 用户相关
	 */
	private int offset = 0;
	/**
	 * Set from result.k of the last accepted response and shown in the tab title; loadMore only
	 * logs it.
	 */
	int totalCount = 0;
	/**
	 * True while the outstanding request is a next-page request, so the callback appends without
	 * duplicates instead of clearing the list.
	 */
	boolean loadingMore = false;
	/**
	 * Set when fetchUsers starts a request and cleared by the callback, by refreshHandler, or by a
	 * repeat fetchUsers call more than 4000 ms after lastFetchTime.
	 */
	boolean fetching = false;
	/**
	 * Starts 2000 ms in the past so the first response passes the 1000 ms gate in
	 * userListCallback.
	 */
	long lastFetchTime = System.currentTimeMillis() - 2000;
	private long lastUpdateTime = 0;
	/**
	 * True while any user request is outstanding; refresh, load-more and the scroll trigger all do
	 * nothing while it is set.
	 */
	boolean loading = false;
	private boolean pending = false;
	
	/**
	 * Last count delivered by a 3025 message; enter() refetches when the adapter's item count
	 * differs from it.
	 */
	private int userCount = 0;
	
	List<UserModel> users;
	
	private View headerView;
    private TextView headerText;
	
	/**
	 * The layout is inflated and initView run first because headerView, used below, is created
	 * there.
	 */
	public RoomUserListView(Context context) {
		super(context);
		inflateLayout(R.layout.room_user_list);
		initView();
		
		users = new ArrayList<UserModel>();
		
		// user count update / list refresh
		MessageDispatcher.getInstance().register(
						3025,
						numListener);
		MessageDispatcher.getInstance().register(
				3027, numListener);
		
		headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the follow header opens ChatContainerView with type "4", posted to the
                // main thread.
                UiThread.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewParam param = new ViewParam();
                        param.type = String
                                .valueOf(4);
                        ((BaseActivity) getContext()).navigate(
                                ChatContainerView.class, param);
                    }
                });
            }
        });
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both message ids share numListener, so both registrations must be removed here.
		MessageDispatcher.getInstance().unregister(3025, numListener);
		MessageDispatcher.getInstance().unregister(3027, numListener);
	}

	@Override
	public void enter() {
		// load user list

		DLOG.log();
		
		RoomModel room = RoomManager.getInstance().room;
		// Returns early only when there is no room, room info is not loaded and the room is not
		// visible.
		if (room == null && !RoomManager.getInstance().roomInfoLoaded && !RoomManager.getInstance().visible) {
			DLOG.log();
			return;
		}
		
		// For example, userCount 12 with 10 items shown triggers a fetch, and equal counts do
		// nothing.
		if (userAdapter == null || userAdapter.getCount() != userCount) {
			fetchUsers(room);
		}
	}
    
	private void initView() {
		
		// find view
		userListView = (ListView) findViewById(R.id.list);
		
		// The header is inflated without a parent, so it needs explicit list layout params. It
		// stays hidden until followListener reports a positive count, and it is added here before
		// userListCallback sets any adapter.
		headerView = inflater.inflate(R.layout.room_user_list_header, null);
        headerText = (TextView) headerView.findViewById(R.id.txt_header);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerView.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        userListView.addHeaderView(headerView);
        
        userListView.setOnScrollListener(this);
	}
	
	/**
	 * Starts a first-page load only when no fetch is marked, the list is near the top and nothing
	 * is loading. It resets offset to 0 and loadingMore to false so the callback replaces the
	 * whole list.
	 */
	private void fetchUsers(RoomModel room) {
		
		try {
			
			if (!fetching) {
				fetching = true;

				// For example, a first visible position of 0 or 1 (header or first user) allows
				// the fetch, while 2 or more skips it so a scrolled list is not reset.
				boolean shouldFetch = userListView.getFirstVisiblePosition() > 1 ? false : true;
				
				if (shouldFetch && !loading) {
					
					String msg = "begin getusers roomId:" + room.id;
					DLOG.log();

					loading = true;
					loadingMore = false;
					offset = 0;
					
					// get user list from server
					RoomController.instance.requestRoomUsers(0, room.id,  userListCallback);
					
					//request follow num
		            RoomController.instance.searchRooms("",
		                    followListener);
				} else {
					// Clearing the mark lets the next trigger try again.
					fetching = false;
					
					DLOG.log();
				}
			} else {
				
				// A stuck fetch is released after 4000 ms, but this call does not itself request;
				// the next call does.
				if (System.currentTimeMillis() - lastFetchTime > 4000) {
					fetching = false;
					loading = false;
				}
			}
		} catch (Exception e) {
			// Only fetching is reset here, so a loading flag already set stays until a response
			// arrives.
			fetching = false;
			e.printStackTrace();
		}
		return;
	}    
	
	/**
	 * A 3025 message with non-negative arg1 stores it as userCount and updates tab 1's title. Any
	 * message then schedules a debounced refetch once the list has been built.
	 */
	MessageCallback numListener = new MessageCallback() {
		
		@Override
		public void onMessage(int what, int arg1, int arg2, Object target) {
			DLOG.log();
			
			try {
				if (what == 3025) {
					if (arg1 >= 0) {
						userCount = arg1;

						refreshHandler.post(new Runnable() {
							@Override
							public void run() {

								NavPage page = getParentPage();
								if (null != page && page instanceof RoomView) {
									RoomView view = (RoomView) page;
									String tabStr = RT.getString(R.string.room_live_tab_user);
									// For example, arg1 5 gives the tab label followed by " 5",
									// and 0 leaves the label alone.
									if (arg1 > 0) {
										tabStr = tabStr + " " + arg1;
									}
									view.tabView.setTabText(1, tabStr);
								}
							}
						});
					}
				}
				
				
				// The adapter exists only after the first accepted response, so refreshes wait
				// until then.
				if (userAdapter != null && userListView != null) {
					scheduleRefresh();
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	
	RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Ignored while a request is outstanding; otherwise it reruns the enter() checks.
			if (loading) {
				return;
			}
			// load user list
			enter();
		}
	};

	RefreshableListView.OnLoadMoreListener loadMoreListener = new RefreshableListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (loading) {
				return;
			}
			loadMore();
		}
	};

	/**
	 * Needs a room and marks loading before requesting. offset grows by 30 per call (0, 30, 60…)
	 * and returns to 0 only in fetchUsers.
	 */
	private void loadMore() {
		// get local room info
		RoomModel room = RoomManager.getInstance().room;
		if (room == null) {
			DLOG.d();
			return;
		} else {
			loading = true;
		}

		offset += 30;

		String msg = "getmore roomUser" + ">>" + offset + " all:" + totalCount + " roomid>>" + room.id;
		DLOG.log();

		loadingMore = true;
		RoomController.instance.requestRoomUsers(offset, room.id, userListCallback);
	}
	
	// API CALLBACK
	ParsedResultHandler<GenericsModel<Integer, UserModel>> userListCallback = new ParsedResultHandler<GenericsModel<Integer, UserModel>>(
			new UserGenericsParser()) {
		// Both flags are cleared before any check, so even ignored responses release the guards.
		// Only non-empty lists received while page 1 is selected are used.
		@Override
		public void onResult(GenericsModel<Integer, UserModel> result) {
			DLOG.log();
			
			fetching = false;
			loading = false;
			// only while the user list page (1) is selected
			if (RoomView.currentPage == 1 && result != null && result.list != null
					&& result.list.size() > 0) {

				long current = System.currentTimeMillis();
				// For example, with lastFetchTime 10000, a response at 10600 is dropped and one at
				// 11200 is accepted.
				if ((current - lastFetchTime) < 1000 ) {
					DLOG.log();
					return;
				}
				
				if (!loadingMore) {
					// A first-page response replaces everything, while a next-page response keeps
					// the earlier pages.
					users.clear();
				}
				
				lastFetchTime = current;
				
				totalCount = result.k;

				for (UserModel roomUser : result.list) {
					
					// The signed-in user's own guest entry is shown with the local "me" nickname.
					if (null != RoomManager.getInstance().user && roomUser.isGuest && roomUser.id == RoomManager.getInstance().user.id) {
						roomUser.nick_name = RT.getString(R.string.room_live_me_nickname);
					}
					
					if (loadingMore) {	
						// Duplicates across pages are skipped through contains, which relies on
						// UserModel equality; first-page responses add every item.
						if (roomUser != null && users != null && !users.contains(roomUser)) {
							users.add(roomUser);
						}
					} else {
						users.add(roomUser);
					}
				}
				
				// totalCount is copied into a final local so the nested runnable shows the value
				// from this pass.
				refreshHandler.post(new UiThread() {
					@Override
					public void onRun() {
						final int count = totalCount;
						
						refreshHandler.post(new Runnable() {
							@Override
							public void run() {

								NavPage page = getParentPage();
								if (null != page && page instanceof RoomView) {
									RoomView view = (RoomView) page;
									String tabStr = RT.getString(R.string.room_live_tab_user);
									if (count > 0) {
										tabStr = tabStr + " " + count;
									}
									view.tabView.setTabText(1, tabStr);
								}
							}
						});
						
						if (userListView != null) {
							// The adapter is created lazily and attached once; later passes reuse
							// it with the same users list and notify a change.
							if (userAdapter == null) {
					            userAdapter = new ReflectCellAdapter<UserModel>(RoomUserCell.class);
							}
							if (userListView.getAdapter() == null) {
								userAdapter.setItems(users);
								userListView.setAdapter(userAdapter);
							} else {
								userAdapter.setItems(users);
								userAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	};
	
	/**
	 * Collapses bursts of messages into one refetch 1000 ms after the last one by replacing any
	 * pending what-0 message. It does nothing unless page 1 is selected.
	 */
	protected final void scheduleRefresh() {
		if (RoomView.currentPage != 1) {
			DLOG.log();
			return;
		}
		
		DLOG.log();
		if (refreshHandler.hasMessages(0)) {
			refreshHandler.removeMessages(0);
		}
		refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(0, this), 1000);
	}
	
    /**
     * 刷新ds{@link #scheduleRefresh()}
     */
    static Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        // A what-0 message carries the view as obj. It clears fetching so fetchUsers' guard
        // passes, then fetches if a room exists, room info is loaded or the room is visible.
        @Override
        public void handleMessage(Message msg) {

            String debug = "refreshHandler====>>>>what:" + msg.what;
            DLOG.log();

            if (msg.what == 0) {
                RoomUserListView presenter = (RoomUserListView) msg.obj;
                if (presenter != null && RoomView.currentPage == 1) {
                    DLOG.log();
                    
                    presenter.fetching = false;
                    RoomModel room = RoomManager.getInstance().room;
                    if (room != null || RoomManager.getInstance().roomInfoLoaded || RoomManager.getInstance().visible) {
                    	presenter.fetchUsers(room);
                    } else {
                    	DLOG.log();
                    }
                }
            }

        }
    };
    
	/**
	 * Required by OnScrollListener; paging is driven from onScrollStateChanged only.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the header row. For example, a header plus 30 users gives 31, so
            // paging starts when position 30 is last visible after scrolling stops.
            if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
                loadMore();
            }
        }
	}
	
    JsonHandler followListener = new JsonHandler() {
        @Override
        public void consume(JSONObject data) {
            // A null response is treated as zero followers, which hides the header.
            final int count;
            DLOG.log();
            
            count = null != data ? data.optInt("") : 0;
            
            UiThread.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    
                    // A positive count shows the header with the count appended in parentheses;
                    // otherwise both views are hidden again.
                    if (count > 0) {
                        headerView.setVisibility(View.VISIBLE);
                        headerText.setVisibility(View.VISIBLE);
                        String countFollowText = RT.getString(R.string.room_live_user_followed);
                        countFollowText += "(" + count + ")";
                        headerText.setText(countFollowText);
                    } else {
                        headerText.setVisibility(View.GONE);
                        headerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };
}
