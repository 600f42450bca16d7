/*
 * Shows the list of users who contributed gifts to the user whose numeric id arrives as the view
 * parameter. onInit parses that id, works out whether it belongs to the logged-in account, and
 * binds an empty list to the row adapter. enter then requests the contributor list.
 * contributorListener fills the shared contributors list in place and refreshes the adapter, or
 * shows an empty or error state. Tapping a row opens that contributor's profile.
 */
package com.quavatro.ui.view.user.gift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.parse.gift.GiftContributorListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.gift.GiftContributorListModel;
import com.quavatro.data.model.gift.GiftContributorModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.user.gift.cell.UserGiftContributorCell;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftContributorPage extends NavPage implements AdapterView.OnItemClickListener {
	
	/**
	 * The adapter holds this same list object, so it must be changed in place with clear and
	 * addAll and never reassigned, or the rows would stop updating.
	 */
	public ArrayList<GiftContributorModel> contributors;
	
	private ReflectCellAdapter<GiftContributorModel> adapter;
	
	private ListView listView;

	private int userId = 0;
	private boolean isSelf = false;

	public GiftContributorPage(Context context) {
		super(context);
	}

	@Override
	public void onInit() {
		super.onInit();

		DLOG.log();
		
		inflateLayout(R.layout.list);
		
		// The view parameter must be a numeric string; anything else makes parseInt throw
		// NumberFormatException and the page fails to start.
		userId =  Integer.parseInt(this.getViewParam().data.toString());
		if (AccountManager.getInstance().isLoggedIn()) {
			// The ids are compared as strings, so the account id has to match the decimal form of
			// userId exactly, for example "1024" against 1024. When no one is logged in the page
			// always counts as someone else's.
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
		adapter = new ReflectCellAdapter<GiftContributorModel>(UserGiftContributorCell.class);

		listView.setAdapter(adapter);

		
		contributors = new ArrayList<GiftContributorModel>();
		
		// The empty list is bound here, before any request goes out, so that each later
		// notifyDataSetChanged picks up the rows added in place.
		adapter.setItems(contributors);
		
	}
	
	@Override
	public void enter() {
		super.enter();
		Params params = new Params();
		params.put("id", userId);
		String message = "getUserGiftContributorList:param:" + params.toUrlString();
		DLOG.log();
		// The request carries only the user id and is sent on every enter. Rows from each response
		// replace those already in the list.
		HttpClient2.getInstance().getLongconn(2009, params.toUrlString(), contributorListener, 0, true, 0);
	}

	private BaseCallback contributorListener = new BaseCallback() {

		@Override
		public void onStart() {
			pageController.showLoading();
		}

		@Override
		public void onJson(JSONObject json, int statusCode) {

			DLOG.log();

			// The spinner is hidden first on every response, so a null body, an empty list or real
			// rows each leave the page out of its loading state.
			pageController.hideLoading();

			if (json == null) {

				pageController.showState(3,
						RT.getString(R.string.global_no_result));

			} else {

				GiftContributorListModel input = new GiftContributorListParser()
						.parse2(json);

				contributors.clear();
				// A response without a contributor array leaves the list empty, and that case
				// falls through to the no-gifts tip below.
				if(input.contributors != null){
					contributors.addAll(input.contributors);
				}

				if (CommonUtil.isListEmpty(contributors)) {
					
					String errorText = RT.getString(R.string.userhome_no_gifts_tip);
					// The owner sees one wording for an empty list and a visitor sees another,
					// chosen by the isSelf value worked out in onInit.
					if (!isSelf) {
						errorText = RT.getString(R.string.userhome_other_no_gifts_tip);
					}
					
					pageController.showState(3, errorText);
				}

				// This runs on the empty path too, so rows left over from an earlier response are
				// cleared from the screen.
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onError(int errCode, String errMsg, int statusCode) {

			DLOG.log();

			pageController.showState(3,
					RT.getString(R.string.global_no_result));

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header views, so the tapped position is also the index into the
		// adapter's items.
		GiftContributorModel model = (GiftContributorModel) parent.getAdapter().getItem(position);
		Navigator.openUserProfile(((BaseActivity) this.getContext()), model.user, "");
		
	}

}
