/*
 * Runs a combined search for users and rooms from a text field and shows the results in two tabs,
 * a SearchUserListView and a RoomSearchPage, inside a view pager. On the first submit no tab is
 * current, so a user search and a room search are fired together. The user callback may start a
 * further room search, and whichever callback ends with results builds the tab host and pager
 * adapter from the stored userResult and roomResult. Once a tab is current, later submits post the
 * keyword through MessageDispatcher, 50061 for tab 0 and 50060 for tab 1, instead of calling
 * SearchApi here. Text changes toggle the search and clear buttons, and touches outside the field
 * hide the keyboard.
 */
package com.quavatro.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.search.SearchApi;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.search.RoomSearchParser;
import com.quavatro.core.search.UserSearchParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.adapter.NavPagerAdapter.PageInfo;
import com.quavatro.ui.widget.DMEditText;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.MetroLineTabHost;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;

public class SearchMainView extends SwipeNavPage implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener,
		OnCheckStateListener {

	private final String pageName = "search.main";

	// 控件属性
	private MetroLineTabHost tabHost;
	private DMViewPager pager;
	private ImageButton backButton;
	private DMEditText searchEdit;
	private Button searchButton;
	private ImageView clearButton;

	// 数据属性
	private NavPagerAdapter tabAdapter;
	/**
	 * Both results are kept so that whichever callback builds the tabs can pass both sets to the
	 * pages; either may still be null at that point.
	 */
	private SearchModel<UserModel> userResult;
	private SearchModel<RoomModel> roomResult;
	/**
	 * Holds -1 until a result picks a tab. submitSearch uses it to choose between a fresh double
	 * search and posting the keyword, and roomSearchCallback reads it to pick the default tab.
	 */
	private int currentTab = -1;// 当前Tab
	private boolean searchEnabled = true;
	private String keyword = "";

	public SearchMainView(Context context) {
		super(context);

		inflateLayout(R.layout.search_tab);
		tabHost = (MetroLineTabHost) findViewById(R.id.tab_host);
		pager = (DMViewPager) findViewById(R.id.pager);
		backButton = (ImageButton) findViewById(R.id.back);
		searchEdit = (DMEditText) findViewById(R.id.edit);

		searchButton = (Button) findViewById(R.id.search);
		clearButton = (ImageView) findViewById(R.id.del);
		// Hidden at start; afterTextChanged shows it together with the search button once the
		// field has text.
		clearButton.setVisibility(View.GONE);

		// 注册点击事件
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		initPage((ViewGroup) findViewById(R.id.container));

		// 延时弹出软键盘
		UiThread.handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				CommonUtil.showKeyboard(getContext(), searchEdit);
			}
		}, 100);
	}

	@Override
	public final void enter() {
		super.enter();
		// Searching again on re-entry happens only when shown is set; it uses whatever text is
		// then in the field.
		if (shown) {
			submitSearch();
		}
	}

	@Override
	public final void onCheckStateChanged(int index, boolean checked) {
		if (pager != null)
			pager.setCurrentItem(index, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (tabHost != null) {
			tabHost.scrollIndicator(position, positionOffset);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// tabAdapter stays null until results build the tabs, so page events before that are
		// ignored and currentTab is left unchanged.
		if (tabAdapter != null) {
			tabAdapter.activatePage(position);
			currentTab = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			((Activity) getContext()).onBackPressed();
			break;
		case R.id.search:
			// The search runs before the keyboard is hidden. With an empty field submitSearch does
			// nothing, but the keyboard still closes.
			submitSearch();
			CommonUtil.hideKeyboard((Activity) getContext());
			break;
		case R.id.del:
			// Clearing the text triggers afterTextChanged, which hides both the search and clear
			// buttons.
			searchEdit.setText("");
			break;
		default:
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		String log = s.toString();
		DLOG.log();
		// The buttons are shown only while the field has text, so an empty keyword cannot be
		// submitted by button.
		if (StringUtil.isEmpty(s.toString())) {
			searchButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		} else {
			searchButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the user search. An empty result goes straight on to a room search. A non-empty
	 * result is stored and makes the user tab the default, but the tabs are built here only when
	 * the result is flagged as a match; otherwise a room search is started and roomSearchCallback
	 * builds them.
	 */
	ParsedCallback<SearchModel<UserModel>> userSearchCallback = new ParsedCallback(
			new UserSearchParser()) {

				@Override
				public final void onSuccess(Object data,
						int statusCode) {
					SearchModel model = (SearchModel) data;
					String log = "search user onGenericsResponse " + model;
					DLOG.log();
					if (model == null || model.list == null
							|| model.list.size() == 0) {
						SearchApi.instance.searchRooms(keyword, 0,
								roomSearchCallback);
						return;
					} else {
						log = "search user onGenericsResponse：" + model.list.size();
						DLOG.log();
						currentTab = 0;
						userResult = model;
						if (userResult.match) {
							SearchMainView.this.pageController.hideLoading();
							tabHost.setTabs(new String[] {RT.getString(R.string.search_tab_friend),RT.getString(R.string.search_tab_room)});
							tabHost.setTabListener(SearchMainView.this);
							pager.setOnPageChangeListener(SearchMainView.this);
							ArrayList<PageInfo> infos = new ArrayList<NavPagerAdapter.PageInfo>();
							// Each page gets its own ViewParam. roomResult is passed as it stands
							// and may still be null here.
							ViewParam param = new ViewParam();
							param.data = userResult;
							infos.add(new PageInfo(SearchUserListView.class,
									param));
							param = new ViewParam();
							param.data = roomResult;
							infos.add(new PageInfo(RoomSearchPage.class, param));

							tabAdapter = new NavPagerAdapter(infos);
							pager.setAdapter(tabAdapter);
							pager.setCurrentItem(currentTab, false);
						} else {
							SearchApi.instance.searchRooms(keyword, 0,
									roomSearchCallback);
						}

					}

				}

				@Override
				public final void onError(int statusCode, String error,
						int callbackId) {
					DLOG.log();
					// A status of -1 changes nothing; any other error hides the loading indicator
					// and shows a refresh prompt.
					if (statusCode != -1) {
						SearchMainView.this.pageController.hideLoading();
						SearchMainView.this.pageController.showNoContentRefresh();

					}

				}

				@Override
				public final void onStart() {
					SearchMainView.this.pageController.showLoading();
				}

			};

	/**
	 * Handles every room search response and builds the two tabs whenever either users or rooms
	 * were found.
	 */
	ParsedCallback<SearchModel<RoomModel>> roomSearchCallback = new ParsedCallback(
			new RoomSearchParser()) {

				@Override
				public final void onSuccess(Object data,
						int statusCode) {
					SearchModel model = (SearchModel) data;
					DLOG.log();
					SearchMainView.this.pageController.hideLoading(); // 隐藏加载中标识

					// No rooms: the tabs are still built if user results exist; otherwise a
					// no-result state is shown.
					if (model == null || model.list == null
							|| model.list.size() == 0) {
						if (userResult != null && userResult.list != null
								&& userResult.list.size() > 0) {
							tabHost.setTabs(new String[] { RT.getString(R.string.search_tab_friend), RT.getString(R.string.search_tab_room) });
							tabHost.setTabListener(SearchMainView.this);
							pager.setOnPageChangeListener(SearchMainView.this);
							ArrayList<PageInfo> infos = new ArrayList<NavPagerAdapter.PageInfo>();
							ViewParam param = new ViewParam();
							param.data = userResult;
							infos.add(new PageInfo(SearchUserListView.class, param));
							param = new ViewParam();
							param.data = roomResult;
							infos.add(new PageInfo(RoomSearchPage.class, param));
							tabAdapter = new NavPagerAdapter(infos);
							pager.setAdapter(tabAdapter);
							pager.setCurrentItem(currentTab, false);
						} else {
							pageController.showStateWithNetworkCheck(
									10, RT.getString(R.string.search_tip_no_result));
						}
						return;
					} else {
						// 判断有无精确搜索的结果
						if (model.match)
							currentTab = 1;
						else
							currentTab = currentTab != -1 ? 0 : 1;
						// The tab just chosen: an exact room match opens the room tab; otherwise
						// any currentTab other than -1 gives the user tab, and -1 gives the room
						// tab. Example: users found earlier set 0, so a non-matching room result
						// opens tab 0; with no users it stays -1 and tab 1 opens.
						roomResult = model;
						// 根据搜索结果添加Tab
						tabHost.setTabs(new String[] {RT.getString(R.string.search_tab_friend),RT.getString(R.string.search_tab_room)});
						tabHost.setTabListener(SearchMainView.this);
						pager.setOnPageChangeListener(SearchMainView.this);
						ArrayList<PageInfo> infos = new ArrayList<NavPagerAdapter.PageInfo>();
						ViewParam param = new ViewParam();
						param.data = userResult;
						infos.add(new PageInfo(SearchUserListView.class, param));
						param = new ViewParam();
						param.data = roomResult;
						infos.add(new PageInfo(RoomSearchPage.class, param));

						// A new adapter replaces any earlier one, so the pages are rebuilt from
						// the latest userResult and roomResult.
						tabAdapter = new NavPagerAdapter(infos);
						pager.setAdapter(tabAdapter);
						// 设置默认显示Tab项
						pager.setCurrentItem(currentTab, false);
					}

				}

				@Override
				public final void onError(int statusCode, String error,
						int callbackId) {
					DLOG.log();
					// A status of -1 changes nothing here.
					if (statusCode == -1) {

					} else {
						SearchMainView.this.pageController.hideLoading(); // 隐藏加载中标识
						// On other errors the tabs are still built if user results exist, so the
						// user list stays reachable without room results.
						if (userResult != null && userResult.list != null
								&& userResult.list.size() > 0) {
							tabHost.setTabs(new String[] {RT.getString(R.string.search_tab_friend),RT.getString(R.string.search_tab_room)});
							tabHost.setTabListener(SearchMainView.this);
							pager.setOnPageChangeListener(SearchMainView.this);
							ArrayList<PageInfo> infos = new ArrayList<NavPagerAdapter.PageInfo>();
							ViewParam param = new ViewParam();
							param.data = userResult;
							infos.add(new PageInfo(SearchUserListView.class,
									param));
							param = new ViewParam();
							param.data = roomResult;
							infos.add(new PageInfo(RoomSearchPage.class, param));
							tabAdapter = new NavPagerAdapter(infos);
							pager.setAdapter(tabAdapter);
							pager.setCurrentItem(currentTab, false);
						} else {

							pageController.showNoContentRefresh();
						}

					}

				}

				// Shows nothing itself; the page loading indicator comes from
				// userSearchCallback.onStart, whose request is started with or before each room
				// search.
				@Override
				public final void onStart() {

				}

			};

	/**
	 * 提交搜索
	 */
	private void submitSearch() {
		// The keyword is read from the field on each submit, and the callbacks' follow-up room
		// searches use this stored value.
		keyword = searchEdit.getText().toString();
		if (!StringUtil.isEmpty(keyword)) {
			DLOG.log();
			// While currentTab is -1 both searches run directly. Afterwards the keyword is posted
			// with arguments 0 and 20 for the tab pages to pick up; SearchUserListView listens for
			// 50061.
			switch (currentTab) {
			case 0:
				MessageDispatcher.getInstance().post(50061, 0, 20, keyword);
				break;
			case 1:
				MessageDispatcher.getInstance().post(50060, 0, 20, keyword);
				break;
			default:
				SearchApi.instance.searchUsers(keyword, 0, userSearchCallback);
				SearchApi.instance.searchRooms(keyword, 0, roomSearchCallback);
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Any exception from the touch check is swallowed, so the event still reaches super below.
		try {
			if (!CommonUtil.isTouchInView(event, searchEdit)) {
				CommonUtil.hideKeyboard(getContext(), searchEdit);
			}
		} catch (Exception e) {

		}
		return super.onInterceptTouchEvent(event);
	}
}
