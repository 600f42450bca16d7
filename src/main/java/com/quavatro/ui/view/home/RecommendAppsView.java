/*
 * Shows a list of recommended apps on its own page. onInit() inflates the list layout, wires the
 * back button and binds a ListView to an adapter that builds one RecommendAppCell per item.
 * enter() requests the list for the current locale, and recommendAppsListener shows loading, then
 * fills the adapter or falls back to the default state. onStart() sets the title text.
 */
package com.quavatro.ui.view.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.parse.discovery.RecommendAppListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.discovery.RecommendAppModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.home.cell.RecommendAppCell;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推荐应用显示界面
 */
public class RecommendAppsView extends SwipeNavPage implements View.OnClickListener {
	
    private ImageButton backButton;
    private TextView titleText;
    
    private ListView listView;
    private ReflectCellAdapter<RecommendAppModel> appsAdapter;

	public RecommendAppsView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		inflateLayout(R.layout.global_list);
		initPage((ViewGroup) findViewById(R.id.container));
		
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        
        titleText = (TextView) findViewById(R.id.title);
        
        listView = (ListView) findViewById(R.id.listview);
        // The adapter creates cells from RecommendAppCell; items arrive later through setItems in
        // the callback.
        appsAdapter = new ReflectCellAdapter<RecommendAppModel>(RecommendAppCell.class);
        listView.setAdapter(appsAdapter);
	}
	
	@Override
    public final void enter() {
		super.enter();
		
		// The only query parameter is the locale code, so the list follows the current language.
		Params params = new Params();
		params.put("lang", LocaleManager.getLocaleCode());
		String message = "url:" + params.toUrlString();
		DLOG.log();
		// The response goes to recommendAppsListener, and every call to enter() issues a new
		// request.
		HttpClient2.getInstance().getLongconn(8007,
				params.toUrlString(),
				recommendAppsListener,
				0,
				true,
				0);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		titleText.setText(RT.getString(R.string.userhome_app_recommend));
	}

	/**
     * 推荐应用的listener,并进行更新
     */
    private BaseCallback recommendAppsListener = new BaseCallback() {
    	// One parser instance is reused for every response this page receives.
    	private RecommendAppListParser parser = new RecommendAppListParser();
    	
        @Override
        public void onStart() {
        	pageController.showLoading();
        }
        
        @Override
        public void onJson(JSONObject json, int ins_seq) {
        	pageController.hideLoading();
            DLOG.log();
            ArrayList<RecommendAppModel> apps = parser.parseList(json);
            DLOG.log();
            // A null or empty list shows the default state and leaves the adapter's earlier items
            // in place.
            if (!CommonUtil.isListEmpty(apps)){
                appsAdapter.setItems(apps);
            }else {
            	pageController.showDefaultState();
            }
        }

        @Override
        public void onError(int errcode, String errmsg, int data) {
            DLOG.log();
            // Errors also end in the default state, and the adapter keeps whatever it already
            // held.
            pageController.showDefaultState();
        }
    };

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.back:
            ((BaseActivity) getContext()).onBackPressed();
            break;
        default:
            break;
        }
	}
}
