/*
 * Recommended-user row built on UserListBaseCell. bind unwraps the user from the
 * RecommendUserModel, derives its following flag from relation, fills the shared user views, puts
 * the recommendation reason in the tip text and sets the follow button's look.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.data.model.user.RecommendUserModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.AppHelper;

public class RecUserListCell extends UserListBaseCell {
    
    private Button followButton;
    
    public RecUserListCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_rec_user_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The tip text is made visible once here, since every bind fills it with the
        // recommendation reason.
        tipText.setVisibility(View.VISIBLE);
        
        followButton = (Button) findViewById(R.id.follow);
    }

    @Override
    public void bind(Object model, int position) {
        RecommendUserModel rec = (RecommendUserModel)model;
        UserModel user = rec.user;
        this.user = user;
        this.user.isFollowing = AppHelper.isFollowing(this.user.relation);
        this.bindUser(this.user);
        tipText.setText(rec.reason);
        
        // The user rides on the button as its tag; the click goes to the onClick this class
        // inherits from UserListBaseCell.
        followButton.setTag(user);
        followButton.setOnClickListener(this);
        AppHelper.setFollowState(followButton, user.relation);
    }

}
