/*
 * Discovery page with a grid of four fixed entries built in onInit, where a tap is dispatched by
 * grid position. Positions 0 and 1 pass their entry's link through AppHelper.getDiscoveryUrl and
 * open it as a web page titled with the entry name. Position 2 opens the search panel after the
 * login check, and position 3 opens recommended apps. The order in which onInit adds the entries
 * must match the positions in onItemClick.
 */
package com.quavatro.ui.view.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.discovery.DiscoveryModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.home.cell.DiscoveryCell;

import java.util.ArrayList;

/**
 * 发现
 */
public class DiscoveryFragment extends NavPage implements AdapterView.OnItemClickListener {
    private ImageButton backButton;
    private TextView titleText;
    private GridView discoveryGrid;
    private ReflectCellAdapter<DiscoveryModel> discoveryAdapter;

    public DiscoveryFragment(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();
        // The layout is inflated before any findViewById call, which would otherwise return null.
        inflateLayout(R.layout.main_discoveries);
        backButton = (ImageButton) findViewById(R.id.back);
        // INVISIBLE rather than GONE, so the back button still takes up its space in the layout.
        backButton.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(RT.getString(R.string.main_disconver_title));
        discoveryGrid = (GridView) findViewById(R.id.discovery_grid);
        discoveryGrid.setOnItemClickListener(this);
        // The adapter is given the DiscoveryCell class for its cells.
        discoveryAdapter = new ReflectCellAdapter<DiscoveryModel>(DiscoveryCell.class);
        discoveryGrid.setAdapter(discoveryAdapter);

        // Entries 0 and 1 carry a link_url, which only the web-page branches use. Entries 2 and 3
        // have none, because their taps open native pages. update_time is the current time in
        // milliseconds, as text.
        ArrayList<DiscoveryModel> items = new ArrayList<DiscoveryModel>();
        DiscoveryModel item = new DiscoveryModel();
        item.name = RT.getString(R.string.main_disconver_addon);
        item.link_url = ServerUrlConfig.apiActivebookUrl;
        item.update_time = String.valueOf(System.currentTimeMillis());
        item.resourceId = R.drawable.discover_m_addon;
        items.add(item);

        item = new DiscoveryModel();
        item.name = RT.getString(R.string.main_disconver_activity);
        item.link_url = ServerUrlConfig.apiActiveUrl;
        item.update_time = String.valueOf(System.currentTimeMillis());
        item.resourceId = R.drawable.discover_m_activity;
        items.add(item);

        item = new DiscoveryModel();
        int discover_nearby = R.string.userhome_rec_friend;
        item.name = RT.getString(discover_nearby);
        item.update_time = String.valueOf(System.currentTimeMillis());
        item.resourceId = R.drawable.discover_m_recommend;
        items.add(item);

        item = new DiscoveryModel();
        int discover_recommend = R.string.userhome_app_recommend;
        item.name = RT.getString(discover_recommend);
        item.update_time = String.valueOf(System.currentTimeMillis());
        item.resourceId = R.drawable.discover_m_wonderful;
        items.add(item);

        // The adapter receives the full list in one call, after all four entries exist.
        discoveryAdapter.setItems(items);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are fixed indexes into the list from onInit; any other position is ignored.
        switch (position) {
            case 0 : {
                DiscoveryModel discoveryModel = discoveryAdapter.getItem(position);
                String url = AppHelper.getDiscoveryUrl(discoveryModel.link_url);
                DLOG.log();
                {
                    Navigator.openWebPage(getContext(), discoveryModel.name, AppHelper.getDiscoveryUrl(discoveryModel.link_url));
                }
                break;
            }
            case 1 : {
                DiscoveryModel discoveryModel = discoveryAdapter.getItem(position);
                String url = AppHelper.getDiscoveryUrl(discoveryModel.link_url);
                DLOG.log();
                {
                    Navigator.openWebPage(getContext(), discoveryModel.name, AppHelper.getDiscoveryUrl(discoveryModel.link_url));
                }
                break;
            }

            case 2 : {
                // requireLogin gates the search panel; when it returns false, nothing else happens
                // here.
                if (AccountManager.getInstance().requireLogin(getContext())) {
                    // The cast requires the hosting context to be a BaseActivity; otherwise it
                    // throws ClassCastException.
                    Navigator.openSearchPanel((BaseActivity) getContext());
                }
                break;
            }

            case 3 : {
                Navigator.openRecommendApps((BaseActivity) getContext());
                break;
            }

            default :
                break;
        }

    }

}
