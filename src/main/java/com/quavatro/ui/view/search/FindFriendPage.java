/*
 * Shows a page of recommended users, with a back button and an invite button in the title bar.
 * onInit builds the views and gives the adapter the users list. enter then requests up to 20
 * recommendations and appends the parsed result to that same list before refreshing the adapter.
 * Tapping a row opens that user's profile, and the invite button opens a sharing dialog.
 */
package com.quavatro.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.user.RecommendUsersParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.RecommendUserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.user.cell.RecUserListCell;

import java.util.ArrayList;

public class FindFriendPage extends SwipeNavPage implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton backButton;
	private TextView titleView;
	private Button inviteButton;


    private ListView listView;

    private ReflectCellAdapter<RecommendUserModel> adapter;

    /**
     * This is the same list instance given to the adapter in onInit. Appending to it and calling
     * notifyDataSetChanged is enough to update the view.
     */
    private ArrayList<RecommendUserModel> users = null;

    public FindFriendPage(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.inflateLayout(R.layout.find_friend);
        super.initPage((ViewGroup) this.findViewById(R.id.container));

        this.backButton = (ImageButton)findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.title);
		this.titleView.setText(RT.getString(R.string.global_add_friend));

		this.inviteButton = (Button) findViewById(R.id.rbtn);
		this.inviteButton.setVisibility(View.VISIBLE);
		this.inviteButton.setText(RT.getString(R.string.global_invite_friend));
		this.inviteButton.setOnClickListener(this);
        this.listView = (ListView) findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        // The adapter builds each row as a RecUserListCell.
        this.adapter = new ReflectCellAdapter<RecommendUserModel>(RecUserListCell.class);

        this.listView.setAdapter(adapter);

        this.users = new ArrayList<RecommendUserModel>();
        this.adapter.setItems(this.users);
    }

    @Override
    public final void enter() {
        // Each entry starts a new request. The loading indicator shows in onStart and hides in
        // onSuccess.
        super.enter();
        
        //直接加载数据
        	
			final ParsedCallback<ArrayList<RecommendUserModel>> recUsersCallback = new ParsedCallback<ArrayList<RecommendUserModel>>(new RecommendUsersParser()) {
				@Override
				public void onStart() {
					pageController.showLoading();
				}
				@Override
				public void onSuccess(ArrayList<RecommendUserModel> result, int code) {
					pageController.hideLoading();

					// A null result shows the default state instead of the list. A non-null result
					// is added to whatever the list already holds.
					if (result == null) {
						pageController.showDefaultState();
						return;
					}
					users.addAll(result);
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onError(int code, String errmsg, int extCode) {
					// Errors show the default state and leave the list as it was.
					DLOG.log();
					pageController.showDefaultState();
				}
			};
        	
        	Params params = new Params();
			// Asks for 20 users per request.
			params.put("count", 20);
			AreaCatalog areaInstance = AreaCatalog.getInstance();
			params.put("area", "");
			
			String log = "getRecFriends:param:" + params.toUrlString();
			DLOG.log();
			
        	HttpClient2.getInstance().getLongconn(2500, params.toUrlString(), recUsersCallback, 0, true, 0);
	}
    


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the profile of the tapped row's user. The context must be a BaseActivity.
        Navigator.openUserProfile((BaseActivity) getContext(), this.adapter.getItem(position).user, null);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back goes through the Activity's onBackPressed, so the usual back handling applies.
		case R.id.back:
			((BaseActivity)getContext()).onBackPressed();
			break;
		case R.id.rbtn:
			String str = "";
			DLOG.log();
			// Invite passes the hosting Activity to DialogHelper.shareRoadIds.
			DialogHelper.shareRoadIds((Activity)getContext(), str);
			break;
		}
	}

}
