/*
 * Shows another user's profile page and lets the viewer follow or unfollow that user, message
 * them, open their photos or open the gift panel. On enter, the user id is read from the view
 * parameter. A user-info request fills the header, info, level, album and gift views through
 * bindUserModel. A relation request, sent only when logged in, sets the follow label. Follow and
 * unfollow calls get no direct callback: their outcome arrives as dispatcher event 50102, which
 * clears the in-flight flag and updates the label. The listeners registered in onInit are removed
 * in onDetachedFromWindow, and scrolling fades the title bar in over the header.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.user.UserParser;
import com.quavatro.core.user.UserRelationListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.ui.widget.ScrollViewWithScrollListener;

import java.util.List;

import org.json.JSONObject;

public class OtherUserHomeView extends SwipeNavPage implements View.OnClickListener,
        ScrollViewWithScrollListener.ScrollListener {

    private OtherUserHomeHeadView headView;

    private UserHomeTitleView titleBar;

    private UserHomeInfoView infoView;

    private UserHomeLevelView levelView;

    private UserHomePhotoAlbum photoAlbum;

    private UserHomeGifts giftsButton;

    /**
     * Set in enter from the view parameter, so it stays 0 until then; follow, chat and gift
     * actions all use this id rather than userModel.
     */
    private int userId;

    private View followButton;

    private TextView followText;

    private View messageButton;

    /**
     * Stays null until the user-info request succeeds, so photo and message clicks do nothing
     * before that.
     */
    private UserModel userModel = null;

    private ScrollViewWithScrollListener scrollView;

    /**
     * Mirrors the label shown on the follow button and decides whether the next tap sends follow
     * or unfollow.
     */
    private boolean isFollowed = false;

    /**
     * Set when a follow or unfollow call is sent and cleared only by followEventListener, so extra
     * taps are ignored until the dispatcher reports back.
     */
    private boolean isRequesting = false;

    /**
     * The in-flight flag is cleared on every event. The label changes only when arg1 is 0 and the
     * payload's string form is exactly "follow" or "unfollow"; any other value leaves the state as
     * it was.
     */
    private MessageCallback followEventListener = new MessageCallback() {
        @Override
        public final void onMessage(final int what, final int arg1, final int arg2, final Object dataObj) {
            DLOG.trace();
            isRequesting = false;
            if (arg1 == 0) {
                if (String.valueOf(dataObj).equals("follow")) {
                    updateFollowState(true);
                } else if (String.valueOf(dataObj).equals("unfollow")) {
                    updateFollowState(false);
                }

            }
        }
    };

    /**
     * Parses the response with UserParser. On success it binds the model to the views; on failure
     * it shows the server message as a delayed toast.
     */
    private ParsedCallback<UserModel> userInfoListener = new ParsedCallback<UserModel>(new UserParser()) {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(final UserModel userModel, final int statuscode) {
            DLOG.trace();
            bindUserModel(userModel);
        }

        @Override
        public void onError(final int error, final String msg, final int statuscode) {
            DLOG.trace();
            DelayedToast.showToastDelayed(msg);
        }
    };

    /**
     * Only the first parsed relation decides the follow state. A null JSON body or an empty list
     * leaves the current label unchanged.
     */
    private BaseCallback relationCallback = new BaseCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onJson(final JSONObject json, final int statusCode) {
            DLOG.trace();
            if (json != null) {
                UserRelationListParser parser = new UserRelationListParser();
                List<UserFollowingOrFanModel> lists = parser.parseRelations(json);
                if (!CommonUtil.isListEmpty(lists)) {
                    UserFollowingOrFanModel model = lists.get(0);
                    updateFollowState(AppHelper.isFollowing(model.relation));
                }
            }
        }

        @Override
        public void onError(final int statuscode, final String errmsg, final int statuserrcode_tag) {
            DLOG.trace();
            // The app's own message for the status code is preferred; when it is empty, the
            // server's errmsg is shown instead.
            String msg = AppHelper.getErrorMessage(statuscode);
            DelayedToast.showToastDelayed(TextUtils.isEmpty(msg) ? errmsg : msg);

        }
    };

    /**
     * Registered for event 50001 next to the follow listener, but its handler takes no action.
     */
    MessageCallback secondaryEventListener = new MessageCallback() {

        @Override
        public void onMessage(final int what, final int arg0, final int arg1, final Object dataObj) {

        }
    };

    public OtherUserHomeView(final Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.inflateLayout(R.layout.other_user_home);
        scrollView = (ScrollViewWithScrollListener) findViewById(R.id.user_container);
        scrollView.setScrollListener(this);
        titleBar = (UserHomeTitleView) findViewById(R.id.userhome_title_bar);
        titleBar.setOnButtonClickListener(this);
        // setBackVisible maps false to VISIBLE, so this call shows the back button.
        titleBar.setBackVisible(false);
        titleBar.setEditImageResource(R.drawable.home_t_more);
        headView = (OtherUserHomeHeadView) findViewById(R.id.user_head);
        levelView = (UserHomeLevelView) findViewById(R.id.user_level);
        photoAlbum = (UserHomePhotoAlbum) findViewById(R.id.user_photoalbum);
        photoAlbum.setOnClickListener(this);
        infoView = (UserHomeInfoView) findViewById(R.id.user_info);

        giftsButton = (UserHomeGifts) findViewById(R.id.goto_mygifts);
        giftsButton.setOnClickListener(this);
        followButton = findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        followText = (TextView) findViewById(R.id.txt_follow);
        messageButton = findViewById(R.id.btn_send_message);
        messageButton.setOnClickListener(this);
        // Shows "add attention" until a relation response or a follow event says otherwise.
        updateFollowState(false);
        // Cached so that enter can read the target user from viewParam.data.
        viewParam = this.getViewParam();
        photoAlbum.registerListeners();

        MessageDispatcher.getInstance().register(50102, followEventListener);
        MessageDispatcher.getInstance().register(50001, secondaryEventListener);
    }

    @Override
    public void enter() {
        super.enter();
        if (viewParam == null || viewParam.data == null) {
            return;
        }
        userId = ((UserModel) viewParam.data).id;
        Network.NetworkMode mode = Network.getNetworkMode();
        if (mode == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
            DelayedToast.showToastDelayed(RT.getString(R.string.network_no_avaliable));
        }

        DLOG.trace();
        UserInfoLogic.getUserInfo(String.valueOf(userId), userInfoListener);
        // Logged-out viewers skip the relation query, so they always see the not-followed label.
        if (AccountManager.getInstance().isLoggedIn()) {
            FollowLogic.getRelations(String.valueOf(userId), relationCallback);
        }
    }

    /**
     * A null model is still stored, which disables the photo and message actions, but the views
     * keep whatever they showed before.
     */
    private void bindUserModel(final UserModel model) {
        DLOG.trace();
        this.userModel = model;
        if (model != null) {
            titleBar.setTitle(AppHelper.getNickNameOrDefault(model.nick_name, model.user_id));
            headView.setUser(model);
            infoView.bindUser(model);
            levelView.bindUser(model);
            photoAlbum.setUserId(model.id);
            giftsButton.setUid(model.id);
        }
    }

    /**
     * Keeps the flag and the button text and icon in step; every path that changes the follow
     * state goes through here.
     */
    private void updateFollowState(boolean isFollowed) {
        this.isFollowed = isFollowed;
        if (this.isFollowed) {
            this.followText.setText(RT.getString(R.string.userhome_already_followed));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.me_ic_followed, 0, 0, 0);
        } else {
            this.followText.setText(RT.getString(R.string.userhome_add_attention));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.me_ic_follow, 0, 0, 0);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.user_photoalbum: // 相册
            if (this.userModel != null) {
                Navigator.openUserPhotos((BaseActivity) getContext(), userModel.id,
                        AppHelper.getNickNameOrDefault(userModel.nick_name, userModel.user_id), false);
                if (photoAlbum != null) {
                    photoAlbum.reloadIfPlaceholderSlot();
                }
            }
            break;
        case R.id.btn_send_message:// 发消息
            // Chat opens only when the viewer is logged in (requireLogin presumably prompts
            // otherwise), the target is not the viewer, and the profile has loaded.
            if (AccountManager.getInstance().requireLogin(this.getContext())
                    && !AppHelper.isIdEqual(AccountManager.getInstance().currentUserId(), userId)
                    && (this.userModel != null)) {
                // 私信
                PeerModel peer = new PeerModel();
                peer.user = userModel;
                Navigator.openChat((BaseActivity) getContext(), peer);
            }
            break;
        // 关注
        case R.id.btn_follow:
            if (AccountManager.getInstance().requireLogin(this.getContext())) {
                // Following yourself is rejected with a toast before any request is sent.
                if (AppHelper.isIdEqual(AccountManager.getInstance().currentUserId(), userId)) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.userhome_cannot_concern_self));
                    return;
                }
                DLOG.trace();
                // The choice between unfollow and follow comes from the current label state. The
                // flag is set so that a second tap cannot send a duplicate call before event 50102
                // arrives.
                if (!isRequesting) {
                    if (isFollowed) {
                        FollowLogic.unfollow(this.userId);
                        isRequesting = true;
                    } else {
                        FollowLogic.follow(this.userId);
                        isRequesting = true;
                    }
                }

            }
            break;
        case R.id.goto_mygifts: // 礼物
            Navigator.openGiftPanel((BaseActivity) this.getContext(), userId);
            break;

        case R.id.userhome_back:

            // The title bar's back and more buttons only forward to the head view's matching
            // buttons, so their behaviour is defined there.
            headView.backButton.performClick();
            break;
        case R.id.userhome_img_edit_or_more:
            if (!AccountManager.getInstance().requireLogin(this.getContext())) {
                return;
            }
            headView.editOrMoreButton.performClick();
            break;
        }

    }

    @Override
    public final void onScrolled(final int scrollY) {

        int scroll = (scrollY - this.headView.usernameAgeContainer.getTop() - this.titleBar.titleTop);

        if ((scrollY - this.headView.usernameAgeContainer.getTop()) >= this.titleBar.titleTop) {
            this.titleBar.setVisibility(View.VISIBLE);
            int alpha = (int) (2.55 * scroll / 3.0);
            alpha = alpha > 230 ? 230 : alpha;
            this.titleBar.setBarAlpha(alpha);
        } else {
            this.titleBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        photoAlbum.unregisterListeners();

        MessageDispatcher.getInstance().unregister(50102, followEventListener);
        MessageDispatcher.getInstance().unregister(50001, secondaryEventListener);
    }
}
