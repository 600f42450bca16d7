/*
 * Shows the gift history of the user whose numeric id arrives as the view parameter, loading it
 * one page at a time as the list is scrolled. endId is the cursor the server returns for the next
 * page, hasMore records whether one exists, and isLoading allows only one request at a time. enter
 * loads the first page only while the list is empty. loadMore is called from the scroll listener
 * and from footer taps and fetches later pages. historyListener appends each page and switches
 * between the page-wide loading and empty states and the footer's own spinner and retry text.
 */
package com.quavatro.ui.view.user.gift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.parse.gift.GiftHistoryListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.gift.GiftHistoryListModel;
import com.quavatro.data.model.gift.GiftHistoryModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.GetMoreCell;
import com.quavatro.ui.view.user.gift.cell.UserGiftHistoryCell;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftHistoryPage extends NavPage implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	public ArrayList<GiftHistoryModel> histories;
	
	private ListView listView;
	private GetMoreCell footerCell;
	private ReflectCellAdapter<GiftHistoryModel> adapter;
	
	private int userId =0;
	/**
	 * The server's cursor for the next page. It is 0 for the first request, and each successful
	 * response replaces it with that response's end_id.
	 */
	private int endId = 0;
	private boolean hasMore = true;
	/**
	 * Set before each request and cleared in both onJson and onError. Without it, a scroll and a
	 * footer tap could fetch the same page twice.
	 */
	private boolean isLoading = false;
	private boolean isSelf = false;
	
	private final int pageSize = 10;
	
	public GiftHistoryPage(Context context) {
		super(context);
	}

	@Override
	public void onInit() {
		super.onInit();
		
		inflateLayout(R.layout.list);
		
		// The view parameter must be a numeric string; anything else makes parseInt throw
		// NumberFormatException.
		userId =  Integer.parseInt(this.viewParam.data.toString());
		if (AccountManager.getInstance().isLoggedIn()) {
			isSelf = AccountManager.getInstance().currentUserId().equals(String.valueOf(userId));
		}else{
			isSelf = false;
		}
		
		initPage((ViewGroup) findViewById(R.id.container));
		pageController.showLoading();
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_black)));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.global_line_height));
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		footerCell = new GetMoreCell(this.getContext());
		// The footer is added before setAdapter and starts hidden. While it stays attached it
		// counts as one extra position in the list.
		listView.addFooterView(footerCell);
		footerCell.setVisibility(View.GONE);
		
		adapter = new ReflectCellAdapter<GiftHistoryModel>(UserGiftHistoryCell.class);
		listView.setAdapter(adapter);
		
		histories = new ArrayList<GiftHistoryModel>();
		adapter.setItems(histories);
		
		hasMore = true;
		
	}
	
	@Override
	public void enter() {
		super.enter();
		// Re-entering a page that already holds rows does not fetch again, so the rows and the
		// cursor survive switching away and back.
		if (CommonUtil.isListEmpty(histories) && !isLoading) {
			isLoading = true;
			UserInfoLogic.getUserGiftHistory(userId, 0, historyListener);
		}
	}
	
	private void loadMore() {
		// A userId of 0 or less means the id was never set, so no request is sent for it.
		if (!hasMore || userId <= 0 || isLoading) {
			return;
		}
		
		isLoading = true;
		UserInfoLogic.getUserGiftHistory(userId, endId, historyListener);
	}
	
	private BaseCallback historyListener = new BaseCallback() {

		@Override
		public void onStart() {
			// Whether the list is empty decides which indicator shows: the page-wide spinner for
			// the first page, or the footer spinner for later pages.
			if (CommonUtil.isListEmpty(histories)) {
				pageController.showLoading();
				footerCell.setVisibility(View.GONE);
			}else{
				footerCell.showLoading();
				footerCell.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onJson(JSONObject json, int statusCode) {

			DLOG.log();
			// The flag is cleared before any branch runs, so every outcome allows the next
			// loadMore.
			isLoading = false;
			
			if (CommonUtil.isListEmpty(histories)) {
				pageController.hideLoading();
			}else{
				// When rows already exist the footer goes back from spinner to tappable text. The
				// branches below may change that text or remove the footer.
				footerCell.setVisibility(View.VISIBLE);
				footerCell.showTitle();
				footerCell.setTitle(RT.getString(R.string.global_more));
			}

			if (json == null) {
				
				if (CommonUtil.isListEmpty(histories)) {
					pageController.showState(3,
							RT.getString(R.string.global_no_result));
				}else{
					footerCell.setTitle(RT.getString(R.string.userhome_click_to_getmore));
				}

			} else {

				GiftHistoryListModel input = new GiftHistoryListParser()
						.parse2(json);
				
				// For example, a response with end_id 57 and is_next true makes the next loadMore
				// request the page after cursor 57.
				endId = input.end_id;
				hasMore = input.is_next;
				
				if(input.history != null){
					// New rows are appended and never replace the existing ones, because each
					// response holds only the page that follows the previous cursor.
					histories.addAll(input.history);
				}
				
				if (CommonUtil.isListEmpty(histories)) {
					if (CommonUtil.isListEmpty(histories)) {
						String errorText = RT.getString(R.string.userhome_no_gifts_tip);
						if (!isSelf) {
							errorText = RT.getString(R.string.userhome_other_no_gifts_tip);
						}
						
						pageController.showState(3, errorText);
					}else{
						footerCell.setTitle(RT.getString(R.string.userhome_click_to_getmore));
					}
					
				}else{
					
					footerCell.setVisibility(View.VISIBLE);
					
					if (!hasMore) {
						// Once the server reports no further page the footer is removed for good.
						// After that, reaching the last row still calls loadMore, which returns
						// because hasMore is false.
						listView.removeFooterView(footerCell);
					}
					
					adapter.notifyDataSetChanged();
				}
				
			}

		}

		@Override
		public void onError(int errCode, String errMsg, int statusCode) {

			DLOG.log();
			isLoading = false;
			
			// A message from AppHelper for this code, when it is not empty, takes the place of the
			// server's text.
			String error_msg = AppHelper.getErrorMessage(errCode);
			
			if (!TextUtils.isEmpty(error_msg)) {
				errMsg = error_msg;
			}
			
			if (CommonUtil.isListEmpty(histories)) {
				
				String errorText = errMsg;
				if (TextUtils.isEmpty(errMsg)) {
					 errorText = RT.getString(R.string.global_no_result);
				}
				
				pageController.showState(3,errorText);
				// When the first page fails, the page-wide error state replaces the list, so the
				// footer is hidden. Later failures instead turn the footer into a retry prompt.
				footerCell.setVisibility(View.GONE);
				
			}else{
				footerCell.setVisibility(View.VISIBLE);
				footerCell.showTitle();
				footerCell.setTitle(RT.getString(R.string.userhome_click_to_getmore));
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (scrollState == SCROLL_STATE_IDLE) {
            // getCount includes the footer while it is attached. With 10 rows plus the footer the
            // count is 11, so loading starts when position 10, the footer, is the last one visible
            // and scrolling stops.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
            	loadMore();
            }
        }
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The footer is matched by view identity before any item lookup, because its position has
		// no matching history item in the adapter.
		if (view == footerCell) {
			loadMore();
		}else {
			GiftHistoryModel model = (GiftHistoryModel) parent.getAdapter().getItem(position);
			Navigator.openUserProfile(((BaseActivity) this.getContext()), model.sender, "");
		}
		
	}

}
