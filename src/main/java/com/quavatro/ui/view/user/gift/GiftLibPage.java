/*
 * Shows, in a grid, the gift collection of the user whose numeric id arrives as the view
 * parameter. onInit parses the id, decides whether the viewer owns it, and binds an empty list to
 * the grid adapter. enter requests the list, and libListener fills the shared gifts list in place
 * or shows an empty or error state.
 */
package com.quavatro.ui.view.user.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.parse.gift.GiftLibParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.gift.GiftLibModel;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.user.gift.cell.UserGiftLibCell;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftLibPage extends NavPage {
	
	/**
	 * The adapter holds this same list object, so it is refilled with clear and addAll and never
	 * reassigned.
	 */
	public ArrayList<GiftModel> gifts;
	
	private ReflectCellAdapter<GiftModel> adapter;
	
	private GridView gridView;

	private int userId = 0;
	private boolean isSelf = false;


	public GiftLibPage(Context context) {
		super(context);
	}

	@Override
	public void onInit() {
		inflateLayout(R.layout.user_gift_lib);
		
		// The view parameter must be a numeric string; anything else makes parseInt throw
		// NumberFormatException.
		userId =  Integer.parseInt(this.viewParam.data.toString());
		if (AccountManager.getInstance().isLoggedIn()) {
			// The ids are compared as decimal strings. Logged-out viewers always see the visitor
			// wording.
			isSelf = AccountManager.getInstance().currentUserId().equals(String.valueOf(userId));
		}else{
			isSelf = false;
		}
		
		initPage((ViewGroup) findViewById(R.id.container));
		pageController.showLoading();
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ReflectCellAdapter<GiftModel>(UserGiftLibCell.class);
		gridView.setAdapter(adapter);
		

		gifts = new ArrayList<GiftModel>();
		
		adapter.setItems(gifts);
		
	}

	@Override
	public void enter() {
		super.enter();
		Params params = new Params();
		params.put("id", userId);
		String message = "getUserGiftLibList:param:" + params.toUrlString();
		DLOG.log();
		// Only the user id is sent. Results replace the existing list.
		HttpClient2.getInstance().getLongconn(2007, params.toUrlString(), libListener, 0, true, 0);
	}

	private BaseCallback libListener = new BaseCallback() {

		@Override
		public void onStart() {
			pageController.showLoading();
		}

		@Override
		public void onJson(JSONObject json, int statusCode) {

			DLOG.log();

			pageController.hideLoading();

			if (json == null) {

				pageController.showState(3,
						RT.getString(R.string.global_no_result));

			} else {

				GiftLibModel input = new GiftLibParser().parse2(json);

				// Each response replaces the whole collection, so entering the page again never
				// duplicates gifts.
				gifts.clear();

				if(input.gifts != null){
					gifts.addAll(input.gifts);
				}

				// When the list is empty the adapter is not notified and only the state message is
				// shown. The owner and a visitor get different wording.
				if (CommonUtil.isListEmpty(gifts)) {
					
					String errorText = RT.getString(R.string.userhome_no_gifts_tip);
					if (!isSelf) {
						errorText = RT.getString(R.string.userhome_other_no_gifts_tip);
					}
					
					pageController.showState(3, errorText);
				}else {
					adapter.notifyDataSetChanged();
				}

			}

		}

		@Override
		public void onError(int errCode, String errMsg, int statusCode) {

			DLOG.log();
			
			// The server's message is shown as it is. A null or empty one falls back to the
			// generic no-result text.
			String errorText = errMsg;
			if (TextUtils.isEmpty(errMsg)) {
				 errorText = RT.getString(R.string.global_no_result);
			}
			
			pageController.showState(3,errorText);

		}
	};

}
