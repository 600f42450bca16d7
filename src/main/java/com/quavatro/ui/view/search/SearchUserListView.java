/*
 * Lists users for the user tab of the search pager. It starts from the SearchModel passed in its
 * view parameter and reloads when a new keyword arrives as message 50061 from MessageDispatcher. A
 * new keyword resets offset and users, then asks SearchApi from offset 0 through searchCallback,
 * which installs a fresh list. Scrolling to the bottom while idle requests the next page from
 * offset through loadMoreCallback, which appends and advances offset and total. The loading flag,
 * set by the scroll handler and cleared by both callbacks, stops a second next-page request while
 * one is pending.
 */
package com.quavatro.ui.view.search;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.search.SearchApi;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.search.UserSearchParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.GetMoreCell;
import com.quavatro.ui.view.user.cell.SearchUserListCell;

import java.util.ArrayList;
import java.util.List;

public class SearchUserListView extends NavPage implements
		AbsListView.OnScrollListener {
	private final String pageName = "search.user";
	private ListView listView;
	private GetMoreCell getMoreCell;
	private ReflectCellAdapter<UserModel> adapter;

	private List<UserModel> users;

	/**
	 * Number of users loaded for the current keyword, used as the next request's offset; 0 also
	 * means no page has loaded yet, which blocks next-page loads.
	 */
	private int offset = 0;

	/**
	 * Result count reported by the server; paging continues while offset is below it.
	 */
	private int total = 0;
	private boolean loading = false;
	/**
	 * Null until a keyword message arrives; while null or empty, enter() shows the result passed
	 * in and scrolling loads nothing.
	 */
	private String keyword;

	public SearchUserListView(Context context) {
		super(context);
		inflateLayout(R.layout.common_list);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ReflectCellAdapter<UserModel>(SearchUserListCell.class);
		getMoreCell = new GetMoreCell(getContext());
		// The footer starts hidden; searchCallback shows its title only when more results remain.
		getMoreCell.hideAll();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.addFooterView(getMoreCell);
		initPage(this);
		// Listens for keywords posted by the search main page. Registration is also made on each
		// attach, and onDetachedFromWindow calls unregisterAll for the same id.
		MessageDispatcher.getInstance().register(50061, keywordListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		MessageDispatcher.getInstance().register(50061, keywordListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregisterAll(50061);
		super.onDetachedFromWindow();
	}

	@Override
	public final void enter() {
		DLOG.log();
		if (StringUtil.isNotEmpty(keyword)) {
			searchUsers();
		} else {
			// Without a keyword the result handed over by SearchMainView is shown as it is. offset
			// and total stay 0, so scrolling will not fetch more pages.
			SearchModel<UserModel> result = (SearchModel<UserModel>) getViewParam().data;
			if (result != null) {
				users = result.list;
				adapter.setItems(users);
				adapter.notifyDataSetChanged();
			}
		}
	}

	MessageCallback keywordListener = new MessageCallback() {
		@Override
		public final void onMessage(int messageId, int category, int notice,
				Object data) {
			// A repeat of the current keyword is ignored, so only a changed keyword starts a new
			// search.
			if (data != null) {
				String newKeyword = data.toString();
				if (!newKeyword.equals(keyword)) {
					keyword = newKeyword;
					searchUsers();
				}
			}
		}
	};

	private void searchUsers() {
		DLOG.log();
		if (StringUtil.isNotEmpty(keyword)) {
			offset = 0;
			// users is replaced, not cleared; the adapter keeps showing the old list until
			// searchCallback installs a new one.
			users = new ArrayList<UserModel>();
			SearchApi.instance.searchUsers(keyword, offset, searchCallback);
		}

	}

	ParsedCallback<SearchModel<UserModel>> searchCallback = new ParsedCallback(
			new UserSearchParser()) {

				@Override
				public final void onSuccess(Object data,
						int statusCode) {
					SearchModel model = (SearchModel) data;
					String log = "usersearch onGenericsResponse:" + model;
					DLOG.log();
					loading = false;
					pageController.hideLoading();
					// An empty result clears the adapter and shows the no-result state.
					if (model == null || model.list == null
							|| model.list.size() == 0) {
						adapter.setItems(null);
						SearchUserListView.this.pageController.showStateWithNetworkCheck(
								10, RT.getString(R.string.search_tip_no_result));
					} else {
						log = "usersearch onGenericsResponse:" + model.list;
						DLOG.log();
						// offset is 0 for every response to searchUsers, so a fresh list goes to
						// the adapter before appending. Example: total 35 with 20 returned gives
						// offset 20, and since 35 > 20 the footer title appears.
						if (offset == 0) {
							users = new ArrayList<UserModel>();
							adapter.setItems(users);
						}
						offset += model.list.size();
						total = model.total;
						users.addAll(model.list);
						adapter.notifyDataSetChanged();
						/** 有更多按钮处理 */
						if (total > offset) {
							getMoreCell.showTitle();
						}
					}

				}

				@Override
				public final void onError(int statusCode, String error,
						int callbackId) {
					DLOG.log();
					loading = false;
					// A status of -1 changes nothing; other errors clear the list and show a
					// refresh prompt.
					if (statusCode == -1) {

					} else {
						pageController.hideLoading();
						adapter.setItems(null);
						SearchUserListView.this.pageController.showNoContentRefresh();
					}

				}

				@Override
				public final void onStart() {
					pageController.showLoading();
					// The footer is hidden during a new search, so it does not linger from the
					// previous keyword.
					getMoreCell.hideAll();
				}

			};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next page is requested only when scrolling stops at the last row, no request is
		// pending and a keyword is set.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& !loading && !StringUtil.isEmpty(keyword)) {
			// offset 0 means no page has loaded yet, and offset equal to total means all are
			// loaded. Example: offset 20 and total 35 requests from offset 20.
			if (offset != 0 && offset < total) {
				loading = true;
				SearchApi.instance.searchUsers(keyword, offset,
						loadMoreCallback);
			}

		}

	}

	ParsedCallback<SearchModel<UserModel>> loadMoreCallback = new ParsedCallback(
			new UserSearchParser()) {

				@Override
				public final void onSuccess(Object data,
						int statusCode) {
					SearchModel model = (SearchModel) data;
					String log = "usersearch onGenericsResponse:" + model;
					DLOG.log();
					loading = false;
					getMoreCell.showTitle();
					// offset can only be 0 here if a new search reset it while this request was
					// pending, so this page belongs to the old keyword and is dropped.
					if (offset == 0) {
						getMoreCell.hideAll();
						return;
					}

					// An empty page ends paging by making total equal to offset, so the scroll
					// check offset < total fails from then on.
					if (model == null || model.list == null
							|| model.list.size() == 0) {
						// no more
						total = offset;
						getMoreCell.hideAll();
					} else if (users != null) {
						log = "usersearch onGenericsResponse:" + model.list;
						DLOG.log();
						// Continuing the example: 15 more users make offset 35, equal to total 35,
						// so the footer is hidden.
						offset += model.list.size();
						total = model.total;
						users.addAll(model.list);
						adapter.notifyDataSetChanged();
						if (offset >= total)
							getMoreCell.hideAll();
					}
				}

				@Override
				public final void onError(int statusCode, String error,
						int callbackId) {
					DLOG.log();
					loading = false;
					if (statusCode == -1) {

					} else {
						// Other errors restore the footer title so the user can scroll again;
						// loading is already cleared.
						getMoreCell.showTitle();
					}

				}

				@Override
				public final void onStart() {
					// The footer shows a loading state while a next page is fetched.
					getMoreCell.showLoading();
				}

			};

}
