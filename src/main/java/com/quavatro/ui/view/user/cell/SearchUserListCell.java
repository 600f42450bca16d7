/*
 * Search result row built on UserListBaseCell. bind fills the user views, sets the follow button's
 * tag and look from the user's relation, and shows the user id in the tip text. Tapping the row
 * opens that user's profile; other clicks are left to the base cell.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.AppHelper;

public class SearchUserListCell extends UserListBaseCell {

    private Button followButton;

    public SearchUserListCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_user_cell;
    }

    @Override
    protected void initViews() {
        super.initViews();
        followButton = (Button) findViewById(R.id.follow);
        followButton.setOnClickListener(this);
        tipText.setVisibility(View.VISIBLE);
        
        // The whole row listens too, so onClick must tell a row tap apart from a follow button
        // tap.
        this.setOnClickListener(this);
    }

    @Override
    public void bind(Object model, int position) {
        this.user = (UserModel) model;
        this.user.isFollowing = AppHelper.isFollowing(this.user.relation);
        this.bindUser(this.user);
        followButton.setTag(user);
        AppHelper.setFollowState(followButton, user.relation);
        // For example, user_id 1024 shows "ID:1024".
        tipText.setText("ID:"+user.user_id);
    }
    
    @Override
    public void onClick(View v){
        // The base handler runs first on every click, including row taps; only a tap on the row
        // itself then opens the profile, passing an empty string as the third argument.
        super.onClick(v);
    	if(v == this) {
    		Navigator.openUserProfile((BaseActivity) getContext(), user, "");
    	}
    }
}
