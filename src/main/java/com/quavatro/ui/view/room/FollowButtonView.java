/*
 * Shows a follow / followed toggle for one user and keeps it in step with follow changes. setUser
 * stores the user, registers followListener for message type 50102 and asks FollowLogic for the
 * current relation. relationListener parses the JSON reply to set the first state. A click calls
 * FollowLogic.follow or unfollow, depending on the current state, once AccountManager.requireLogin
 * returns true. A 50102 message with a matching user id then flips the state. updateFollowState
 * alone sets the following flag, text and icon, with style choosing between two icon sets.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.user.UserRelationListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.widget.CustomBaseViewRelative;

import java.util.ArrayList;

import org.json.JSONObject;

public class FollowButtonView extends CustomBaseViewRelative implements View.OnClickListener {
    private TextView followText;

    private boolean following = false;
    private UserModel user = null;

    public FollowButtonView(Context context) {
        super(context);
    }

    public FollowButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.follow_button;
    }

    @Override
    protected final void initViews() {
        followText = (TextView) findViewById(R.id.follow_txt);
        this.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Matches the register in setUser, so the dispatcher stops calling this view once it
        // leaves the window.
        MessageDispatcher.getInstance().unregister(50102, followListener);
        super.onDetachedFromWindow();
    }

    /**
     * user must not be null, since its id is read below.
     */
    public final void setUser(UserModel user) {
        DLOG.d();
        this.user = user;

        MessageDispatcher.getInstance().register(50102,
                followListener);

        FollowLogic.getRelations(String.valueOf(this.user.id), relationListener);
    }


    /** 关注状态改变的消息监听 */
    MessageCallback followListener = new MessageCallback() {
        @Override
        public final void onMessage(int messageType, int resultCode, int bundle, Object message) {
            DLOG.d();
            // A resultCode of zero or less counts as success, and bundle must equal the user id.
            // The new state is the opposite of the current one: if following was false,
            // user.isFollowing becomes true and the label shows followed.
            if (resultCode <= 0 && user != null) {
                if (bundle == user.id) {
                    user.isFollowing = !following;
                    updateFollowState(user.isFollowing);
                }
            }
        }
    };

    /** 获取是否关注的状态的监听 */
    BaseCallback relationListener = new BaseCallback() {
        @Override
        public final void onStart() {

        }

        @Override
        public final void onError(int code, String msg, int locationId) {

        }

        @Override
        public final void onJson(JSONObject json, int id) {
            DLOG.d();
            // onStart and onError do nothing, so a failed or empty reply leaves the default
            // unfollowed state.
            if (json == null) {
                return;
            }

            UserRelationListParser parser = new UserRelationListParser();
            ArrayList<UserFollowingOrFanModel> users = parser.parseRelations(json);

            // Only the first parsed relation is used.
            if (!CommonUtil.isListEmpty(users)) {
                UserFollowingOrFanModel user = users.get(0);
                updateFollowState(AppHelper.isFollowing(user.relation));
            }
        }
    };

    /**
     * 0 by default and 1 after setPopupStyle; it only affects icons chosen by later
     * updateFollowState calls, not the icon already shown.
     */
    private int style = 0;

    public final void setPopupStyle() {
        style = 1;
    }

    public final void setTextColor(int c) {
        followText.setTextColor(c);
    }

    public final void showUnfollowIcon() {
        // The next updateFollowState call replaces this icon.
        followText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_follow_no, 0, 0);
    }

    /** 改变followText文字显示 */
    private void updateFollowState(boolean value) {
        this.following = value;

        if (following) {
            this.followText.setText(RT.getString(R.string.global_fllowed));
            // Style 0 uses the room_pop_ drawables and style 1 the room_ ones.
            if (style == 0) {
                this.followText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_followed, 0, 0);
            } else {
                this.followText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_followed, 0, 0);
            }
        } else {
            this.followText.setText(RT.getString(R.string.global_fllow));
            if (style == 0) {
                this.followText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_follow, 0, 0);
            } else {
                this.followText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_follow, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before setUser do nothing.
        if (user == null) {
            return;
        }

        // The state is not changed here; the label updates only when a matching follow message
        // arrives.
        if (AccountManager.getInstance().requireLogin(getContext())) {
            if (following) {
                FollowLogic.unfollow(user.id);

            } else {
                FollowLogic.follow(user.id);

            }
        }

    }
}
