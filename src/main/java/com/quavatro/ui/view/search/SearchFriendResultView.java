/*
 * Shows a paged list of users matching a keyword, with a back button and a FindFriendHeadView that
 * can start a new search. The first keyword comes from the page's view parameter in enter(); later
 * keywords come from the head view's onSearch. Each new search clears the list and asks SearchApi
 * for suggestions from offset 0. More pages are requested with the current list size as offset,
 * either by tapping the GetMoreCell footer or by scrolling to the bottom while hasMore is set. The
 * shared searchCallback appends results, adds or removes the footer, switches page states and
 * clears the loading flag that loadNextPage checks.
 */
package com.quavatro.ui.view.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.search.SearchApi;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.search.UserSearchParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.GetMoreCell;
import com.quavatro.ui.view.user.cell.SearchUserListCell;

import java.util.ArrayList;

public class SearchFriendResultView extends SwipeNavPage implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, FindFriendHeadView.OnSearchListener {
	/** view相关 */
	private FindFriendHeadView headView;
	private ListView listView;
	private GetMoreCell getMoreCell;
	private ReflectCellAdapter<UserModel> adapter;
	private TextView titleView;
	private ImageButton backButton;
	
	/** 数据相关  */
	private ArrayList<UserModel> users = null;
	/**
	 * Last non-empty keyword searched; loadNextPage reuses it so that later pages match the first.
	 */
	private String keyword = "";
	private final int pageSize = 10; // 页大小
	/**
	 * Set to false once the list holds at least model.total users; after that neither a footer tap
	 * nor a scroll to the bottom asks for another page.
	 */
	private boolean hasMore = true;
	/**
	 * Set by loadNextPage and cleared by both outcome callbacks, so a second next-page request is
	 * dropped while one is pending.
	 */
	private boolean loading = false;
	public SearchFriendResultView(Context context) {
		super(context);
	}
	@Override
	public final void onInit() {
		super.onInit();
		inflateLayout(R.layout.search_friends);
		initPage((ViewGroup) findViewById(R.id.container));

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(RT.getString(R.string.global_search_result));

		headView = (FindFriendHeadView) findViewById(R.id.head_view);
		headView.setOnSearchListener(this);
		// The view parameter's data is the initial keyword; it is shown in the head view here and
		// searched in enter().
		headView.setKeyword(getViewParam().data.toString());

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// Created here but attached to the list only as a footer, by searchCallback, when more
		// results remain.
		getMoreCell = new GetMoreCell(getContext());

		adapter = new ReflectCellAdapter<UserModel>(SearchUserListCell.class);
		listView.setAdapter(adapter);

		// The adapter is given this same list object, so later clear or addAll on users followed
		// by notifyDataSetChanged refreshes the rows.
		users = new ArrayList<UserModel>();
		adapter.setItems(users);
		hasMore = true;
	}

	@Override
	public final void enter() {
		super.enter();
		searchKeyword(getViewParam().data.toString());
	}

	/**
	 * Empty keywords are ignored. Otherwise the paging state and the visible rows are reset before
	 * the first page is requested, so results for an earlier keyword are not mixed in.
	 */
	private void searchKeyword(String keyword) {
		DLOG.log();
		if (StringUtil.isNotEmpty(keyword)) {
			this.keyword = keyword;
			hasMore = true;
			users.clear();
			adapter.notifyDataSetChanged();
			SearchApi.instance.searchUserSuggestions(keyword, 0, searchCallback);
		}
	}

	/**
	 * The number of users already loaded becomes the offset; for example, with 10 users shown the
	 * request starts at offset 10.
	 */
	private void loadNextPage() {
		if (loading) {
			return;
		}
		loading = true;
		SearchApi.instance.searchUserSuggestions(keyword, users.size(), searchCallback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == getMoreCell && hasMore) {
			loadNextPage();
		} else {
			Navigator.openUserProfile((BaseActivity) getContext(), adapter.getItem(position), null);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row visible, which is the footer when one
		// is attached.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			if (hasMore)
				loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((BaseActivity) getContext()).onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onSearch(String keyword) {
		DLOG.log();
		searchKeyword(keyword);
	}

	/**
	 * Serves both first-page and next-page requests; whether users is still empty decides between
	 * page-wide state views and the footer cell.
	 */
	private ParsedCallback<SearchModel<UserModel>> searchCallback = new ParsedCallback(
			new UserSearchParser()) {

				@Override
				public final void onSuccess(Object data,
						int statusCode) {
					loading = false;
					SearchModel model = (SearchModel) data;
					// An empty list means this answers a first-page request, so the page-wide
					// loading indicator is hidden; otherwise the footer gets its normal title
					// back.
					if (CommonUtil.isListEmpty(users)) {
						pageController.hideLoading();
					} else {
						getMoreCell.showTitle();
						getMoreCell.setTitle(RT.getString(R.string.global_more));
					}
					// No parsed model: with nothing loaded the page falls back to its default
					// state and the footer is removed; with rows already shown the footer offers
					// another try.
					if (model == null) {
						if (CommonUtil.isListEmpty(users)) {
							pageController.showDefaultState();
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(getMoreCell);
							}
						} else {
							getMoreCell.setTitle(RT.getString(R.string.userhome_click_to_getmore));
						}
					} else if (CommonUtil.isListEmpty(model.list)) {
						if (CommonUtil.isListEmpty(users)) {
							pageController.showState(3,
									RT.getString(R.string.userhome_search_user_noresult));
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(getMoreCell);
							}
						} else {
							getMoreCell.setTitle(RT.getString(R.string.userhome_click_to_getmore));
						}
					} else {
						users.addAll(model.list);
						adapter.notifyDataSetChanged();
						// Example: total 25 with pages of 10, 10 and 5. After 10 or 20 users the
						// footer is added once, guarded by the footer count; at 25 it is removed
						// and hasMore becomes false.
						if (users.size() >= model.total) {
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(getMoreCell);
							}
							hasMore = false;
						} else {
							if (listView.getFooterViewsCount() <= 0) {
								listView.addFooterView(getMoreCell);
							}
						}
					}
				}

				@Override
				public final void onError(int statusCode, String error,
						int callbackId) {
					loading = false;
					DLOG.log();
					// Errors follow the same split: a first page falls back to the default state,
					// while a later page leaves the loaded rows and offers a retry in the footer.
					if (CommonUtil.isListEmpty(users)) {
						pageController.showDefaultState();
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(getMoreCell);

						}
					} else {
						getMoreCell.showTitle();
						getMoreCell.setTitle(RT.getString(R.string.userhome_click_to_getmore));
					}
				}

				@Override
				public final void onStart() {
					// The loading indicator is chosen the same way onSuccess chooses what to hide:
					// the whole page for a first request, the footer cell for later ones.
					if (CommonUtil.isListEmpty(users)) {
						pageController.showLoading();
					} else {
						getMoreCell.showLoading();
					}
				}

			};

}
