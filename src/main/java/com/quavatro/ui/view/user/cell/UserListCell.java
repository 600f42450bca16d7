/*
 * List row for a follow or fan entry. It inflates cell_user_list, adds a follow button to the base
 * cell's views, and binds a UserFollowingOrFanModel by copying its relation into the nested
 * UserModel before drawing it.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.infrastructure.util.AppHelper;

/**
 * 用户列表行
 */
public class UserListCell extends UserListBaseCell {
    // fields -------------------------------------------------------------------------------------
    private Button followButton;

    // constructors -------------------------------------------------------------------------------
    public UserListCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cell_user_list;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        this.followButton = (Button) findViewById(R.id.follow);
    }

    /**
     * data must be a UserFollowingOrFanModel whose user is non-null. The relation is copied and
     * isFollowing is derived before bindUser and setFollowState read them. The button is tagged
     * with the same UserModel object that the base onClick toggles and reads.
     */
    @Override
    public final void bind(Object data, int position) {
        this.followingInfo = (UserFollowingOrFanModel) data;
        this.user = this.followingInfo.user;
        this.user.relation = this.followingInfo.relation;
        this.user.isFollowing = AppHelper.isFollowing(this.user.relation);
        bindUser(this.user);
        this.followButton.setTag(this.user);
        this.followButton.setOnClickListener(this);

        AppHelper.setFollowState(followButton, this.user.relation);
    }
}
