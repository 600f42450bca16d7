/*
 * Page listing the rooms where online friends are, with pull-to-refresh. enter() and each pull
 * both fetch through OnlineFriendsApi into the shared friendsListener. On success it fills the
 * adapter, or shows an empty state, and posts message 80060 carrying the count. The requested flag
 * is set before a pull fetch and cleared in both onSuccess and onError, so pulls do not overlap.
 * Tapping a row joins that friend's room; back closes the page and add opens the search panel.
 */
package com.quavatro.ui.view.onlinefriends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.api.OnlineFriendsApi;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.core.onlinefriends.OnlineFriendsParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.onlinefriends.OnlineFriendsModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.onlinefriends.cell.OnlineFriendsCell;
import com.quavatro.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ui.widget.refreshlistview.RefreshableListView;

import java.util.List;

public class OnlineFriendsView extends SwipeNavPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private ImageView addButton;
    private PullToRefreshListView friendsList;
    private ReflectCellAdapter<OnlineFriendsModel> friendsAdapter;
    private List<OnlineFriendsModel> friends;
    /**
     * True while a pull-started fetch is in flight; both friendsListener callbacks reset it to
     * false.
     */
    private boolean requested = false;

    public OnlineFriendsView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();

        inflateLayout(R.layout.discovery_online_friends);
        initPage((ViewGroup) findViewById(R.id.container));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.online_friends));
        addButton = (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(this);
        friendsList = (PullToRefreshListView) findViewById(R.id.online_friends_list);
        friendsList.setOnItemClickListener(this);

        friendsAdapter = new ReflectCellAdapter<OnlineFriendsModel>(OnlineFriendsCell.class);
        friendsList.setAdapter(friendsAdapter);
        friendsList.setOnRefreshListener(refreshListener);
        // Records this page class in ViewStackManager.defaultViewClass during init.
        ViewStackManager.defaultViewClass = OnlineFriendsView.class;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void enter() {
        // This first load does not set requested, so a pull made while it runs can still start a
        // second request.
        OnlineFriendsApi.instance.getOnlineFriends(friendsListener);
    }

    private RefreshableListView.OnRefreshListener refreshListener = new RefreshableListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            UiThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    // one pull request at a time
                    if(!requested) {
                    	// The runnable runs on the UI handler, so the flag is only touched there.
                    	requested=true;
                        OnlineFriendsApi.instance.getOnlineFriends(friendsListener);
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity) getContext()).onBackPressed();
                break;
            case R.id.add:
                Navigator.openSearchPanel((BaseActivity) getContext());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	DLOG.log();
        // The offset of one assumes the list view shows one row ahead of the adapter items; for
        // example, a tap at position 1 opens item 0.
        RoomModel rm = friendsAdapter.getItem(position - 1).room;
        Navigator.joinRoom((BaseActivity) getContext(), rm.id, rm.displayId, rm.name, rm.areaCode);
    }

    /**
     * Shared by enter() and pull refresh. The position argument is ignored, and the parser turns
     * the response into the friend list.
     */
    private ParsedCallback<List<OnlineFriendsModel>> friendsListener = new ParsedCallback<List<OnlineFriendsModel>>(new OnlineFriendsParser()) {

        @Override
        public void onSuccess(List<OnlineFriendsModel> data, int position) {
        	DLOG.log();
            requested = false;
            friendsList.stopRefresh();
            pageController.hideLoading();
            // Null or empty data posts count 0 and shows state 8 with the empty-list text. The
            // adapter keeps its previous items.
            if (data == null || data.size() == 0) {
                MessageDispatcher.getInstance().post(80060, 0, 0, null);
                pageController.showStateWithNetworkCheck(8,
                        RT.getString(R.string.ol_friends_empty));
            } else {
                friends = data;
                friendsAdapter.setItems(friends);
                friendsAdapter.notifyDataSetChanged();
                
                String sizeMessage = "OnlineFriendsView:-->data.size" + friends.size();
                DLOG.log();
                // The first int argument is the friend count; for example, three friends posts
                // (80060, 3, 0, null).
                MessageDispatcher.getInstance().post(80060, friends.size(), 0, null);
            }
        }

        @Override
        public void onStart() {
        	pageController.showLoading();
        }

        @Override
        public void onError(int errorCode, String msg, int position) {
        	DLOG.log();
            requested = false;
            friendsList.stopRefresh();
            // stopRefresh runs for every error. Code -1 leaves the loading state as it is, while
            // any other code hides it and shows the retry screen.
            if (errorCode != -1) {
            	pageController.hideLoading();
                pageController.showNoContentRefresh();
            }
        }
    };
}
