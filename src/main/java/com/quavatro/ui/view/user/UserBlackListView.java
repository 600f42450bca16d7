/*
 * Shows the signed-in user's blacklist as a list of users. onInit builds the list view with a
 * reflection-based cell adapter over an owned ArrayList. Each enter sends long-connection command
 * 2301, and blackListListener either fills that list or shows an empty-state tip. Tapping a row
 * opens that user's profile, and the back button forwards to the activity's back press.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.user.UserListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.user.cell.UserBlackListCell;

import java.util.ArrayList;

public class UserBlackListView extends SwipeNavPage implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageButton backButton;

    private TextView titleText;

    private ImageView addImage;

    private ListView listView;

    private ReflectCellAdapter<UserModel> adapter;

    /**
     * The adapter was given this same list in onInit, so adding to it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private ArrayList<UserModel> users = null;

    private View failureContainer;

    private TextView emptyTipText;

    /**
     * Parses the response with UserListParser. The loading state is shown in onStart and hidden on
     * success; errors switch to the no-content refresh state.
     */
    private ParsedCallback<ArrayList<UserModel>> blackListListener = new ParsedCallback<ArrayList<UserModel>>(
            new UserListParser()) {
        @Override
        public void onSuccess(final ArrayList<UserModel> userList, final int retcode) {
            pageController.hideLoading();
            // An empty or null result hides the list and shows the failure container with the
            // "blacklist empty" text.
            if (CommonUtil.isListEmpty(userList)) {
                pageController.hideLoading();
                failureContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyTipText.setText(RT.getString(R.string.usersetting_black_list_empty));
            } else {
                // New results are appended to what the list already holds.
                users.addAll(userList);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onStart() {
            pageController.showLoading();
        }

        @Override
        public void onError(final int error, final String msg, final int retCode) {
            DLOG.trace();
            pageController.showNoContentRefresh();
        }
    };

    public UserBlackListView(final Context context) {
        super(context);

    }

    @Override
    public void onInit() {
        super.onInit();
        this.inflateLayout(R.layout.user_list);
        // Hands the container to the page controller that the callbacks use for loading, empty and
        // refresh states.
        initPage((ViewGroup) this.findViewById(R.id.container));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(RT.getString(R.string.usersetting_black_list));
        addImage = (ImageView) findViewById(R.id.add);
        // The shared user_list layout has an add icon that this page hides.
        addImage.setVisibility(View.GONE);
        failureContainer = findViewById(R.id.failure_container);

        emptyTipText = (TextView) findViewById(R.id.no_users_tip);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new ReflectCellAdapter<UserModel>(UserBlackListCell.class);
        listView.setAdapter(adapter);
        users = new ArrayList<UserModel>();
        adapter.setItems(users);
    }

    @Override
    public void enter() {
        super.enter();
        DLOG.trace();
        ParsedCallback<ArrayList<UserModel>> listener = this.blackListListener;
        // The request carries no parameters; the command number alone selects the blacklist.
        Params param = new Params();
        String message = "getUserBlacklist:param:" + param.toUrlString();
        DLOG.trace();

        // Sent over the long connection with command 2301, and the parsed reply goes to
        // blackListListener.
        HttpClient2.getInstance().getLongconn(2301, param.toUrlString(), listener, 0, true,
                0);

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position maps straight into the users list, since the adapter's items are that list.
        UserModel user = adapter.getItem(position);
        Navigator.openUserProfile((BaseActivity) getContext(), user, null);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.back:
            ((BaseActivity) this.getContext()).onBackPressed();
            break;

        default:
            break;
        }
    }

}
