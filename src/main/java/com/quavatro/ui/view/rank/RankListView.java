/*
 * One tab's rank list. enter() loads data once per page. loadRankData reads a
 * RankTabView.RankParam from the view param, builds a RankItemsParser for its valueName, and calls
 * HomeApi.getList with the id and type. On success a new adapter is set, using RankUserCell for
 * type 0 and RankRoomCell otherwise. For type 0 the model's k is the viewer's own rank, shown in a
 * header that is added once and only when an account is logged in. The loading view's retry calls
 * loadRankData again.
 */
package com.quavatro.ui.view.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.LoadingView;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.api.HomeApi;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.rank.RankItemsParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.rank.RankItemModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.rank.cell.RankRoomCell;
import com.quavatro.ui.view.rank.cell.RankUserCell;

import java.util.Random;

/**
 * 二级页面的列表
 */
public class RankListView extends NavPage{
	private TextView myRankView;
	private ListView listView;
	private ReflectCellAdapter<RankItemModel> rankAdapter;
	private View headerView;
	private RankItemsParser rankHttpRequest;
	private String logTag="RankListView";
	/**
	 * Copied from the param on every load; the callback reads it to choose the cell class and
	 * whether to show the rank header.
	 */
	private int rankType=0;
	private String valueName = "";
	public RankListView(Context context) {
		super(context);
	}
	
	@Override
	public void onInit() {
		inflateLayout(R.layout.rank_list);
		listView=(ListView)findViewById(R.id.list);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_black)));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.global_line_height));
		// Inflated without a parent; the list attaches it only on the first type-0 success with a
		// logged-in account.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.rank_list_header, null);
		myRankView=(TextView)headerView.findViewById(R.id.myrank);
		// Hooks refreshListener as the loading view's retry handler.
		initPageWithCallback(this, refreshListener);
	}
	
	
	@Override
	public void enter() {
		// Loads only while shown is false, so entering again does not fetch again. A retry still
		// loads through refreshListener.
		if (!shown) {
			super.enter();
			loadRankData();
		}
	}
	
	private void loadRankData(){
		// The cast requires the view param data to be a RankParam, which RankTabView.enter
		// supplies for each tab.
		RankTabView.RankParam param =(RankTabView.RankParam) getViewParam().data;
		rankType=param.type;
		String typeMessage = " param.type:"+param.type;
		DLOG.log();
		valueName =param.valueName;
		rankHttpRequest= new RankItemsParser(valueName);
		
		ParsedCallback<GenericsModel> rankListener = new ParsedCallback<GenericsModel>(
				rankHttpRequest) {

			@Override
			public void onSuccess(GenericsModel data, int reqType) {
				pageController.hideLoading();
				if (data == null) {
					pageController.showNoContentRefresh();
				}else {
						Class cellClass = RankRoomCell.class;
					if(rankType==0){
						String rankMessage = "model.k:"+data.k;
						DLOG.log();
						if(((Integer) data.k).intValue()==0){
							// no rank yet: show a random placeholder rank
							headerView.setVisibility(View.VISIBLE);
							// nextInt(1000)+1000 gives a value from 1000 to 1999.
							setRankText(new Random().nextInt(1000)+1000, R.string.userhome_rank_myrank);
							// The header count check attaches the header only once; when no
							// account is logged in, the header is made visible but never added to
							// the list.
							if(listView.getHeaderViewsCount()<=0&&AccountManager.getInstance().isLoggedIn()){
								listView.addHeaderView(headerView);
							}
						}else{
							setRankText(((Integer) data.k).intValue(), R.string.userhome_rank_myrank);
							headerView.setVisibility(View.VISIBLE);
							if(listView.getHeaderViewsCount()<=0&&AccountManager.getInstance().isLoggedIn()){
								listView.addHeaderView(headerView);
							}
						}
						// When the rank is 1, the "my rank" text set just above is replaced with
						// the top-rank string, formatted the same way.
						if (1 == ((Integer) data.k).intValue()) {
							setRankText(((Integer) data.k).intValue(), R.string.userhome_rank_toprank);
							headerView.setVisibility(View.VISIBLE);
							if (listView.getHeaderViewsCount() <= 0&&AccountManager.getInstance().isLoggedIn())
								listView.addHeaderView(headerView);
						}
						cellClass=RankUserCell.class;
					}
					// A new adapter is made on each load because the cell class depends on the
					// type. On the first load, setAdapter runs after addHeaderView.
					rankAdapter=new ReflectCellAdapter<RankItemModel>(cellClass);
					rankAdapter.setItems(data.list);
					listView.setAdapter(rankAdapter);
				}
			}

			@Override
			public void onStart() {
				pageController.showLoading();
			}

			@Override
			public void onError(int errorCode, String msg, int reqType) {
				DLOG.log();
				if (errorCode != -1) {
					pageController.hideLoading();
					pageController.showNoContentRefresh();
				}
			}
		};
		
		HomeApi.instance.getList(param.id, rankType,rankListener);
		String paramMessage = "RankListView------param.id--->"+param.id+" param.type------>"+param.type;
		DLOG.log();
	}
	private void setRankText(int rank,int resId) {
		// The color int is formatted as hex, so an opaque 0xFFCC0000 gives "FFCC0000";
		// substring(2) drops the alpha byte, leaving "CC0000" for the font tag.
		String colorStr=String.format("%X", getResources().getColor(R.color.global_dmred)).substring(2);
		StringBuffer sb=new StringBuffer();
		// The rank, wrapped in a colored font tag, fills the string resource's format argument,
		// and Html.fromHtml then renders the markup.
		sb.append(RT.getString(resId, String.format("<font color='#%s'>"+rank+"</font>", colorStr)));
		myRankView.setText(Html.fromHtml(String.valueOf(sb)));
	}
	
	/**
	 * Retry from the loading view rebuilds the parser and callback and repeats the request.
	 */
	LoadingView.BalanceListener refreshListener=new LoadingView.BalanceListener() {
		@Override
		public void onRetry() {
			loadRankData();
		}
	};
}
