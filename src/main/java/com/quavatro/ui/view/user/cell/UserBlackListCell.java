/*
 * List row whose button adds its user to the blacklist or removes them from it. onClick flips the
 * user's isInBlackList flag and the button at once, remembers that user in pendingUser, and calls
 * RelationLogic with one of two callbacks. On success each callback shows a toast and posts
 * message 50101, with true for an add or false for a removal. On error it restores the flag
 * through revertBlacklistState. Since bind can switch the user this cell shows,
 * revertBlacklistState always fixes the model but redraws the button only if the cell still shows
 * that user.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.RelationLogic;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;

import org.json.JSONObject;

public class UserBlackListCell extends UserListBaseCell {

    private Button followButton;

    /**
     * User from the most recent click; it is the target of any error rollback.
     */
    private UserModel pendingUser;

    /**
     * Does nothing before the first click. The button is redrawn only when pendingUser is the very
     * object this cell is bound to now.
     */
    private void revertBlacklistState(boolean isInBlackList) {
        if (pendingUser == null) {
            return;
        }
        pendingUser.isInBlackList = isInBlackList;
        if (pendingUser == user) {
            setBlacklistState(isInBlackList);
        }
    }

    public UserBlackListCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_blacklist;
    }

    @Override
    protected void initViews() {
        super.initViews();
        followButton = (Button) findViewById(R.id.follow);
    }

    @Override
    public void bind(Object model, int position) {
        UserModel user = (UserModel) model;
        this.user = user;
        // Button state comes from the bound model's flag on every bind, so a reused cell shows the
        // new user's state.
        setBlacklistState(this.user.isInBlackList);
        this.bindUser(user);
        followButton.setTag(user);
        followButton.setOnClickListener(this);
    }

    /**
     * True shows the remove label in red; false shows the add label in the right-text color.
     */
    private void setBlacklistState(boolean isInBlackList) {
        if (isInBlackList) {
            followButton.setText(RT.getString(R.string.userhome_removefrom_blacklist));
            followButton.setTextColor(mContext.getResources().getColor(R.color.global_dmred));
        } else {
            followButton.setText(RT.getString(R.string.userhome_addto_blacklist));
            followButton.setTextColor(mContext.getResources().getColor(R.color.userinfo_cell_righttext));
        }
    }
    
    private BaseCallback addBlacklistListener = new BaseCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(int errcode, String errmsg, int requestId) {
            DLOG.d();
            // The add failed, so the user returns to not blacklisted.
            revertBlacklistState(false);
        }

        @Override
        public void onJson(JSONObject json, int errcode) {
            DLOG.d();
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
            // 50101: blacklist changed
            MessageDispatcher.getInstance().post(50101, 1, 0, true);

        }
    };

    private BaseCallback removeBlacklistListener = new BaseCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(int errcode, String errmsg, int requestId) {
            DLOG.d();
            // The removal failed, so the user returns to blacklisted.
            revertBlacklistState(true);
        }

        @Override
        public void onJson(JSONObject json, int errcode) {
            DLOG.d();
            DelayedToast.showToastDelayed(RT.getString(R.string.userhome_removefrom_blacklist_success));
            // Same message as a successful add, with false marking a removal.
            MessageDispatcher.getInstance().post(50101, 1, 0, false);
        }
    };

    @Override
    public void onClick(View v) {
        // The user comes from the clicked button's tag, set in bind, not from this.user.
        UserModel user = (UserModel) v.getTag();
        pendingUser = user;
        // The request is chosen from the state before the flip below: a blacklisted user is
        // removed, any other user is added.
        if (user.isInBlackList) {
            RelationLogic.removeFromBlacklist(user.id, removeBlacklistListener);
        } else {
            RelationLogic.addToBlacklist(user.id, addBlacklistListener);
        }
        // The flag and button text change as soon as the request is sent, not when it succeeds;
        // onError restores them.
        user.isInBlackList = !user.isInBlackList;
        setBlacklistState(user.isInBlackList);
    }

}
