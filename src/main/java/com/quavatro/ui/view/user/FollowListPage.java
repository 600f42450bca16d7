/*
 * Shows a paged list of users, either the followers or the followings of the user whose id arrives
 * as the page parameter, chosen by the type string "type_fans" or "type_follows". onInit binds the
 * views and an empty shared list to the adapter, and enter requests the first page from offset 0.
 * Later pages use the current list size as the offset and load when the footer is tapped or the
 * list stops scrolling on its last row. Both request kinds report to a FollowListListener, which
 * appends rows to the shared list, switches between the full-page loading, empty and error states
 * and the footer, and removes the footer once the list reaches the reported total.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewStackManager;
import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.user.UserFansListParser;
import com.quavatro.core.user.UserFollowingsListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserFollowingOrFanListModel;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.GetMoreCell;
import com.quavatro.ui.view.user.cell.UserListCell;

import java.util.ArrayList;

public class FollowListPage extends SwipeNavPage implements View.OnClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private ReflectCellAdapter<UserFollowingOrFanModel> adapter;
    private ArrayList<UserFollowingOrFanModel> users = null;
    private GetMoreCell footer;
    private boolean hasMore = true;
    private int userId;
    private ImageView addButton;
    private boolean isSelf = false;
    private String type;
    private View failureContainer;
    private TextView noUsersTip;
    private TextView titleView;
    private ImageButton backButton;


    public FollowListPage(Context context) {
        super(context);
    }

    /**
     * Picks the empty-list text from the page type; any type other than the two known strings
     * falls back to the generic loading-failure text.
     */
    private String getFailureTip() {
        DLOG.log();

        if ("type_follows".equals(type)) {
            return RT.getString(R.string.userhome_no_followings);
        } else if ("type_fans".equals(type)) {
            return RT.getString(R.string.userhome_no_fans);
        }
        return RT.getString(R.string.global_loading_failure);
    }

    @Override
    public final void onInit() {
        super.onInit();
        inflateLayout(R.layout.user_list);
        type = getViewParam().type;
        // The page parameter's data must print as a decimal integer, or parseInt throws
        // NumberFormatException and the page cannot initialise.
        userId = Integer.parseInt(getViewParam().data.toString());
        AccountManager.getInstance();
        // Compared as strings, so the current user id must be in the same decimal form as
        // String.valueOf(userId) for the list to count as the viewer's own.
        isSelf = AccountManager.currentUserId().equals(String.valueOf(userId));
        initPage((ViewGroup) findViewById(R.id.container));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        failureContainer = findViewById(R.id.failure_container);

        noUsersTip = (TextView) findViewById(R.id.no_users_tip);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        addButton = (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(this);
        // First setting only; enter narrows it further by type, so that the button is shown only
        // on the viewer's own followings.
        addButton.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);

        footer = new GetMoreCell(getContext());
        // Attached before setAdapter, which older ListView versions require, and hidden until the
        // first page has rows.
        listView.addFooterView(footer);
        footer.setVisibility(View.GONE);

        adapter = new ReflectCellAdapter(UserListCell.class);
        listView.setAdapter(adapter);

        // The single store the adapter reads; loadMore uses its size as the next offset, so rows
        // are only ever appended from responses, in order.
        users = new ArrayList<UserFollowingOrFanModel>();

        adapter.setItems(users);

        hasMore = true;

        // Sets this page as the shared fallback view class only when no other class has set one
        // yet.
        if (ViewStackManager.defaultViewClass == null) {
            ViewStackManager.defaultViewClass = FollowListPage.class;
        }

    }

    @Override
    public final void enter() {
        super.enter();
        AccountManager.getInstance();
        boolean loggedIn = AccountManager.isLoggedIn();
        AccountManager.getInstance();
        String msg = userId + "mType:" + type + "UserManager.ins().isLogin():"
                + loggedIn
                + "UserManager.ins().getUser().Id():"
                + AccountManager.currentUserId();
        DLOG.log();
        // Another user's list, or the viewer's own follower list, hides the add button; only the
        // viewer's own followings show it.
        if (!isSelf) {
            addButton.setVisibility(View.INVISIBLE);
        } else if (type.equals("type_fans")) {
            addButton.setVisibility(View.INVISIBLE);
        } else if (type.equals("type_follows")) {
            addButton.setVisibility(View.VISIBLE);
        }
        // Always starts at offset 0; if rows are already present, the listener shows a spinner in
        // the footer instead of the full-page loader.
        if (type.equals("type_fans")) {
            FollowLogic.getFans(userId, 0, fansListener);
        } else if (type.equals("type_follows")) {
            FollowLogic.getFollowings(userId, 0, followingsListener);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        if (type.equals("type_fans")) {
            titleView.setText(RT.getString(R.string.userhome_fans));
        } else if (type.equals("type_follows")) {
            titleView.setText(RT.getString(R.string.userhome_followings));
        }
    }

    // GetMore
    private void loadMore() {
         // The offset equals the count of rows already loaded, so with 20 users shown the next
         // request starts at 20.
         if ("type_follows".equals(type)) {
            FollowLogic.getFollowings(userId, users.size(), followingsListener);
        } else if ("type_fans".equals(type)) {
            FollowLogic.getFans(userId, users.size(), fansListener);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        // The footer occupies a ListView position, so it is recognised by view identity; tapping
        // it fetches the next page, and any other row opens that user's profile.
        if (view == footer && hasMore) {
            loadMore();
        } else {
            final UserFollowingOrFanModel user = adapter.getItem(position);
            // Casts the context to BaseActivity, so the page must be hosted in one.
            Navigator.openUserProfile((BaseActivity) getContext(), user.user, null);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer: with 20 users plus the footer the count is 21, so
            // loading starts only when scrolling stops with index 20, the footer, in view.
            if (arg0.getLastVisiblePosition() == arg0.getCount() - 1 && hasMore) {
                loadMore();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add: {
                Navigator.openSearchPanel((BaseActivity) getContext());
            }
            break;

            case R.id.back: {
                ((BaseActivity) getContext()).onBackPressed();
            }
            break;
        }
    }

    // 粉丝或关注列表回调
    final class FollowListListener extends ParsedCallback<UserFollowingOrFanListModel> {
        /**
         * The same callback code serves both list types, and every method branches on whether
         * users is empty: empty means the full-page state, otherwise the footer. onStart shows the
         * full-page loader for the first page and a spinner in the footer for later pages.
         */
        @Override
        public final void onStart() {
            if (CommonUtil.isListEmpty(users)) {
                pageController.showLoading();
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
                footer.showLoading();
            }
        }

        @Override
        public final void onSuccess(UserFollowingOrFanListModel jsonObj, int reqCode) {

            // Ends whichever loading display onStart chose, then resets the footer label before
            // the result is examined.
            if (CommonUtil.isListEmpty(users)) {
                pageController.hideLoading();
                footer.setVisibility(View.GONE);
            } else {
                footer.showTitle();
                footer.setTitle(RT.getString(R.string.global_more));
            }

            // A null model with no rows puts the page controller into state 3 with the type's tip;
            // with rows already shown, only the footer text changes, so the user can tap it to
            // retry.
            if (jsonObj == null) {
                if (CommonUtil.isListEmpty(users)) {
                    pageController.showState(3,
                            getFailureTip());
                } else {
                    footer.setTitle(RT.getString(R.string.userhome_click_to_getmore));
                }
            } else {
                // An empty first page swaps the list for the failure container with the type's
                // empty tip; an empty later page only turns the footer into a tap-to-load button.
                if (CommonUtil.isListEmpty(jsonObj.followings)) {
                    if (CommonUtil.isListEmpty(users)) {
                        pageController.hideLoading();
                        failureContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        noUsersTip.setText(getFailureTip());
                    } else {
                        footer.setTitle(RT.getString(R.string.userhome_click_to_getmore));
                    }
                } else {
                    footer.setVisibility(View.VISIBLE);
                    // Appending keeps the list size equal to the offset the next loadMore sends.
                    users.addAll(jsonObj.followings);
                    adapter.notifyDataSetChanged();
                    // Paging stops once the loaded rows reach the server's total: with a total of
                    // 45, the response that brings the count to 45 removes the footer and sets
                    // hasMore to false, which also stops onScrollStateChanged from loading.
                    if (users.size() >= jsonObj.total) {
                        listView.removeFooterView(footer);
                        hasMore = false;
                    }
                }
            }
        }

        @Override
        public final void onError(int errCode, String errMsg, int reqCode) {
            DLOG.log();

            // With no rows, the page shows a refresh state; otherwise the footer becomes a
            // tap-to-retry button showing the get-more text.
            if (CommonUtil.isListEmpty(users)) {
                pageController.showNoContentRefresh();
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
                footer.showTitle();
                footer.setTitle(RT
                        .getString(R.string.userhome_click_to_getmore));
            }

        }

        public FollowListListener(ResponseParser<UserFollowingOrFanListModel> paser) {
            super(paser);
        }

    }

    /**
     * One listener per list type; they differ only in the parser that turns the response into a
     * UserFollowingOrFanListModel.
     */
    private FollowListListener fansListener = new FollowListListener(new UserFansListParser());

    private FollowListListener followingsListener = new FollowListListener(new UserFollowingsListParser());

}
