/*
 * Rank home page. The constructor builds the list and adapter; enter() and onRetry() both call
 * HomeApi.getHome with rankListener. That listener either fills the adapter with the rank
 * categories or shows the retry screen. Tapping a category passes its model to Navigator.openRank.
 */
package com.quavatro.ui.view.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.LoadingView;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.api.HomeApi;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.rank.RankHomeParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.rank.RankHomeModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.rank.cell.RankHomeCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行的首页
 */
public class RankHomeView extends SwipeNavPage implements	View.OnClickListener ,
		AdapterView.OnItemClickListener ,LoadingView.BalanceListener {
	private ImageButton backButton;
	private TextView titleView;
	private ListView rankListView;
	private ReflectCellAdapter<RankHomeModel> rankAdapter;
	private List<RankHomeModel> rankList;
	
	
	public RankHomeView(Context context) {
		super(context);
		inflateLayout(R.layout.rank_home);
		initPage((ViewGroup)findViewById(R.id.container));
		backButton=(ImageButton)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView=(TextView)findViewById(R.id.title);
		titleView.setText(RT.getString(R.string.view_title_rank_home));
		rankListView=(ListView)findViewById(R.id.list_rankhome);
		rankListView.setOnItemClickListener(this);

		rankAdapter = new ReflectCellAdapter<RankHomeModel>(RankHomeCell.class);
		rankListView.setAdapter(rankAdapter);
		// Starts empty and is replaced as a whole by each successful response.
		rankList=new ArrayList<RankHomeModel>();
	}
	@Override
	public void enter() {
		HomeApi.instance.getHome( rankListener);
	}
	
	@Override
	public void onRetry() {
		HomeApi.instance.getHome( rankListener);
	}
	private ParsedCallback<List<RankHomeModel>> rankListener = new ParsedCallback<List<RankHomeModel>>(
			new RankHomeParser()) {
		@Override
		public void onSuccess(List<RankHomeModel> data, int position) {
			DLOG.log();
			pageController.hideLoading();
			// Only null shows the retry screen; an empty list is handed to the adapter as is,
			// which leaves the list blank.
			if (data == null) {
				pageController.showNoContentRefresh();
			}else {
				rankList=data;
				rankAdapter.setItems(rankList);
			}
		}

		@Override
		public void onStart() {
			pageController.showLoading();
		}

		@Override
		public void onError(int errorCode, String msg, int position) {
			DLOG.log();
			// Code -1 leaves the loading state untouched; every other code replaces it with the
			// retry screen.
			if (errorCode != -1) {
				pageController.hideLoading();
				pageController.showNoContentRefresh();
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back:
			((BaseActivity)getContext()).onBackPressed();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		DLOG.log();
		// No header is added to this ListView, so position indexes the adapter directly.
		Navigator.openRank((BaseActivity)getContext(), rankAdapter.getItem(position));
	}
}
